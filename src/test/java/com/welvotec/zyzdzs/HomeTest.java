/*
 * Robolectric tests for the home screen's settings page, its quit paths and the scrolling tip
 * ticker. settings() logs in, launches home and opens SetActivity through next. back hands the
 * settings result to home so that home reacts as after a real return.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.activity.LoginActivity;
import com.welvotec.zyzdzs.activity.SetActivity;
import com.welvotec.zyzdzs.utils.PubProperty;
import com.welvotec.zyzdzs.view.Sentence;
import com.welvotec.zyzdzs.view.VerticalScrollTextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {

	private HomeActivity home;

	private SetActivity settings() throws Exception {
		loggedIn();
		home = launch();
		click(home, R.id.home_set);
		return next(home, SetActivity.class);
	}

	private static int icon(Activity a) {
		// Compares the resource id Robolectric recorded for the drawable, not its pixels.
		return shadowOf(((ImageView) a.findViewById(R.id.set_mdr)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsShowProfileAndMdrTogglePersists() throws Exception {
		SetActivity set = settings();
		assertEquals("10001", text(set, R.id.set_userid));
		assertEquals("张三", text(set, R.id.set_userxm));
		assertEquals("13800000001,13800000002", text(set, R.id.set_userphone));
		assertEquals("华北区邮政管理中心", text(set, R.id.set_jg));
		assertEquals(R.drawable.icon_off, icon(set));
		click(set, R.id.set_mdr);
		assertEquals(R.drawable.icon_on, icon(set));
		// Clearing PubProperty's cached map forces the next getSystem to reload, which proves that
		// the toggle persisted its value.
		setStatic(PubProperty.class, "mMainMap", null);
		assertEquals("TRUE", Constant.mPubProperty.getSystem("MDR"));
		click(set, R.id.set_mdr);
		assertEquals(R.drawable.icon_off, icon(set));
		setStatic(PubProperty.class, "mMainMap", null);
		assertEquals("FALSE", Constant.mPubProperty.getSystem("MDR"));
	}

	@Test
	public void settingsLogoutReopensLogin() throws Exception {
		SetActivity set = settings();
		click(set, R.id.set_quitlogin);
		// Logout returns RESULT_OK and resets the login flag and profile fields before home sees
		// the result.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertEquals("FALSE", Constant.mPubProperty.getSystem("LOGINED"));
		assertEquals("", Constant.mPubProperty.getSystem("YGGH"));
		assertEquals("", Constant.mPubProperty.getSystem("SJBH"));
		// Delivering the result makes home start LoginActivity, which next then checks.
		back(home, set);
		next(home, LoginActivity.class);
	}

	@Test
	public void settingsExitClosesHomeAndBackCancels() throws Exception {
		SetActivity set = settings();
		click(set, R.id.set_titlebar_button_left);
		// The title-bar back button returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(set).getResultCode());

		click(home, R.id.home_set);
		set = next(home, SetActivity.class);
		click(set, R.id.set_exitlogin);
		// Exit returns result code 102 and stops Constant.mService; home finishes once it receives
		// that result.
		assertEquals(102, shadowOf(set).getResultCode());
		assertEquals(Constant.mService, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		back(home, set);
		assertTrue(home.isFinishing());
	}

	@Test
	public void quitStopsServiceAndClosesHome() {
		// No login is needed: quit works from a fresh launch.
		home = launch();
		click(home, R.id.home_quit);
		assertEquals(Constant.mService, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertTrue(home.isFinishing());
	}

	@Test
	public void tickerNumbersTipsAndColoursWarningsAndAlarms() {
		// Each tip gets a 1-based number prefix. Warning-tagged tips take the text_cocle colour,
		// alarm-tagged ones red, and all others black.
		Constant.tsxx = new String[] { "【预警】-甲", "【告警】-乙", "-丙" };
		home = launch();
		List<Sentence> list = ((VerticalScrollTextView) home.findViewById(R.id.home_scrollview)).getList();
		assertEquals("1.【预警】-甲", list.get(0).getName());
		assertEquals(home.getResources().getColor(R.color.text_cocle), list.get(0).getColor());
		assertEquals("2.【告警】-乙", list.get(1).getName());
		assertEquals(Color.RED, list.get(1).getColor());
		assertEquals("3.-丙", list.get(2).getName());
		assertEquals(Color.BLACK, list.get(2).getColor());
		assertFalse(home.isFinishing());
	}

	private static long tickerThreads() {
		// Counts live threads whose stack has a frame from VerticalScrollTextView's inner
		// updateThread class.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().endsWith("VerticalScrollTextView$updateThread"))).count();
	}

	@Test
	public void tickerThreadEndsWithHome() {
		long before = tickerThreads();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// until polls because the thread starts asynchronously. Each launch must add exactly one
		// thread, and destroy must end it.
		until(() -> tickerThreads() == before + 1);
		c.destroy();
		until(() -> tickerThreads() == before);
	}
}
