/*
 * Covers the login screen that a fresh install opens from HomeActivity. The tests exercise the SMS
 * code request and its countdown button, the field checks made before any request, and a
 * successful login that stores the profile in Constant.mPubProperty. Each test calls open first;
 * it keeps the launched home screen in home so later steps can inspect the service it started or
 * return to it.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.activity.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	private HomeActivity home;

	private LoginActivity open() {
		home = launch();
		return next(home, LoginActivity.class);
	}

	/**
	 * type sets all three fields every time, so an empty argument clears whatever an earlier step
	 * typed.
	 */
	private static void type(LoginActivity a, String name, String pass, String code) {
		((EditText) a.findViewById(R.id.login_username)).setText(name);
		((EditText) a.findViewById(R.id.login_userpass)).setText(pass);
		((EditText) a.findViewById(R.id.login_yzm)).setText(code);
	}

	/**
	 * requestCode blanks the password and code, so only the user name is present when the code
	 * button is pressed.
	 */
	private void requestCode(LoginActivity a, String name) {
		type(a, name, "", "");
		click(a, R.id.login_yzm_btn);
		settle();
	}

	@Test
	public void startOpensLoginOnFreshInstall() {
		LoginActivity login = open();
		assertTrue(RuntimeEnvironment.getApplication() instanceof GtApplication);
		assertTrue(Constant.mainDb.getOneInt("select count(*) from tab_rwd") == 0);
		assertEquals(messageservice.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());
		assertTrue(texts(home.getWindow().getDecorView()).contains("视频监控"));
		assertEquals("版本号 1.1.0", text(login, R.id.login_version));
	}

	@Test
	public void smsCodeIsIssuedAndButtonCountsDown() {
		LoginActivity login = open();
		Button button = login.findViewById(R.id.login_yzm_btn);
		requestCode(login, "10001");
		assertTrue(soap.lastCode("10001").matches("\\d{6}"));
		assertEquals("请输入手机收到的验证码进行登录。", toast());
		// The button shows the remaining seconds followed by 秒. Either 150 or 149 is accepted,
		// since one second may already have passed when the text is read.
		int left = Integer.parseInt(button.getText().toString().replace("秒", ""));
		assertTrue(left == 149 || left == 150);
		// Advancing the main looper by one second must lower the count by exactly one while the
		// button stays disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals((left - 1) + "秒", button.getText().toString());
		assertFalse(button.isEnabled());
	}

	@Test
	public void smsCodeEmptyNameOrRefused() {
		LoginActivity login = open();
		Button button = login.findViewById(R.id.login_yzm_btn);
		button.performClick();
		assertEquals("请输入用户名。", toast());
		// An empty name is rejected locally, and no loginByYzm request is made.
		assertEquals(0, soap.calls("ScyzmService", "loginByYzm"));

		requestCode(login, "nobody");
		assertEquals("用户不存在", toast());
		// A refused request stores no code for the user and restores the button's text and enabled
		// state, so no countdown is left running.
		assertNull(soap.lastCode("nobody"));
		assertTrue(button.isEnabled());
		assertEquals("发送验证码", button.getText().toString());
	}

	@Test
	public void loginStoresProfileAndReturnsHome() {
		LoginActivity login = open();
		requestCode(login, "10001");
		// The code the server issued for 10001 is typed back, tying a successful login to the
		// freshly requested code.
		type(login, "10001", "zs2024", soap.lastCode("10001"));
		click(login, R.id.login_dlbtn);
		settle();
		assertTrue(login.isFinishing());
		assertEquals("TRUE", Constant.mPubProperty.getSystem("LOGINED"));
		assertEquals("张三", Constant.mPubProperty.getSystem("YGXM"));
		// SJHM keeps several phone numbers as one comma-joined string.
		assertEquals("13800000001,13800000002", Constant.mPubProperty.getSystem("SJHM"));
		assertEquals("11000000", Constant.mPubProperty.getSystem("SJBH"));
		back(home, login);
		assertFalse(home.isFinishing());
	}

	@Test
	public void loginRefusesMissingFieldsAndWrongPassword() {
		LoginActivity login = open();
		Button button = login.findViewById(R.id.login_dlbtn);
		type(login, "10001", "", "");
		button.performClick();
		assertEquals("请输入用户名或密码", toast());
		type(login, "10001", "zs2024", "");
		button.performClick();
		assertEquals("请输入收到的验证码", toast());
		// Both missing-field checks happen before any request, so no login call reaches the
		// server.
		assertEquals(0, soap.calls("LoginService", "login"));

		requestCode(login, "10001");
		type(login, "10001", "wrong", soap.lastCode("10001"));
		button.performClick();
		settle();
		assertEquals("密码错误", toast());
		assertTrue(button.isEnabled());
		assertFalse(login.isFinishing());
		// After a wrong password LOGINED stays an empty string and the screen stays open with its
		// button enabled again.
		assertEquals("", Constant.mPubProperty.getSystem("LOGINED"));
	}
}
