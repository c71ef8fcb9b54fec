/*
 * Runs a login screen whose two requests share doTimeMethod and doReturnMethod, with Mod choosing
 * between them. Mod 1 sends the user name, password and verification code to "LoginService" login.
 * Mod 2 sends only the user name to "ScyzmService" loginByYzm and runs a countdown on the code
 * button. The click handlers set Mod and the input fields before calling showDialog, and both hook
 * methods branch on Mod. A successful login copies the first result row into
 * Constant.mPubProperty, marks LOGINED as TRUE and finishes the activity.
 */
package com.welvotec.zyzdzs.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.utils.JsonResult;
import com.welvotec.zyzdzs.utils.SoapSend;
import com.welvotec.zyzdzs.utils.StaticFuncs;
import com.welvotec.zyzdzs.view.MessageDialog;

public class LoginActivity extends GtActivity {
	private Button button_login = null;
	private Button button_yzm = null;
	private EditText edit_username = null;
	private EditText edit_userpass = null;
	private EditText edit_yzm = null;
	private TextView text_version = null;
	private JsonResult rest;
	/**
	 * Mod 0 means no request has been chosen, and both hook methods then do nothing.
	 */
	private int Mod = 0;
	private String LoginName = "";
	private String PassWord = "";
	private String Yzm = "";
	private TimeCount timeCount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// 150000 ms in total with one-second ticks, so the code button counts down from about 150
		// seconds.
		timeCount = new TimeCount(150000, 1000);
		button_login = (Button) this.findViewById(R.id.login_dlbtn);
		button_yzm = (Button) this.findViewById(R.id.login_yzm_btn);
		edit_username = (EditText) this.findViewById(R.id.login_username);
		edit_userpass = (EditText) this.findViewById(R.id.login_userpass);
		edit_yzm = (EditText) this.findViewById(R.id.login_yzm);
		text_version = (TextView) this.findViewById(R.id.login_version);
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled straight away to block repeat submits. It is re-enabled
				// when the input check fails or the login reply fails.
				button_login.setEnabled(false);
				if (checkInput()) {
					// The inputs are copied into fields, so doTimeMethod sends the values as they
					// were at click time.
					LoginName = edit_username.getEditableText().toString();
					PassWord = edit_userpass.getEditableText().toString();
					Yzm = edit_yzm.getEditableText().toString();
					Mod = 1;
					showDialog("提示", "正在登录，请稍后...");
				} else {
					button_login.setEnabled(true);
				}
			}
		});
		button_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit_username.getEditableText().toString().length() == 0) {
					new MessageDialog(LoginActivity.this).Show("请输入用户名。", 4);
				} else {
					LoginName = edit_username.getEditableText().toString();
					// The countdown starts before the request is sent, and its ticks keep the code
					// button disabled. On a failed reply the countdown is cancelled and onFinish
					// is called directly to restore the button.
					timeCount.start();
					Mod = 2;
					showDialog("提示", "正在获取验证码...");
				}
			}
		});
		text_version.setText("版本号 " + StaticFuncs.getSystemVersion(this));
	}

	@Override
	protected void doTimeMethod() {
		if (Mod == 1) {
			String[] logininfo = { LoginName, PassWord, Yzm };
			rest = SoapSend.send("LoginService", "login", logininfo);
		} else if (Mod == 2) {
			String[] logininfo = { LoginName };
			rest = SoapSend.send("ScyzmService", "loginByYzm", logininfo);
		}
	}
	
	@Override
	protected void doReturnMethod() {
		if (Mod == 1) {
			if (rest != null && rest.success.equals("success")) {
				// 储存配置信息
				Constant.mPubProperty.setSystem("YGGH",
						rest.content.get(0).get("YGGH"));
				Constant.mPubProperty.setSystem("YGXM",
						rest.content.get(0).get("YGXM"));
				Constant.mPubProperty.setSystem("SSJGBH",
						rest.content.get(0).get("SSJGBH"));
				Constant.mPubProperty.setSystem("SSJGMC",
						rest.content.get(0).get("SSJGMC"));
				Constant.mPubProperty.setSystem("JGJB",
						rest.content.get(0).get("JGJB"));
				Constant.mPubProperty.setSystem("DSJBH",
						rest.content.get(0).get("DSJBH"));
				Constant.mPubProperty.setSystem("SJBH",
						rest.content.get(0).get("SJBH"));
				Constant.mPubProperty.setSystem("SJHM",
						rest.content.get(0).get("SJHM"));
				// LOGINED is written only after all the profile keys are stored.
				Constant.mPubProperty.setSystem("LOGINED", "TRUE");
				finish();
			} else {
				MessageDialog dialog = new MessageDialog(this);
				if (rest == null) {
					dialog.Show("网络异常，请重试。");
					button_login.setEnabled(true);
				} else {
					dialog.Show(rest.reason, 5);
					button_login.setEnabled(true);
				}
			}
		} else if (Mod == 2) {
			if (rest != null && rest.success.equals("success")) {
				new MessageDialog(LoginActivity.this).Show("请输入手机收到的验证码进行登录。");
			} else {
				MessageDialog dialog = new MessageDialog(this);
				if (rest == null) {
					dialog.Show("网络异常，请重试。");
					timeCount.cancel();
					timeCount.onFinish();
				} else {
					dialog.Show(rest.reason, 5);
					timeCount.cancel();
					timeCount.onFinish();
				}
			}
		}
	}

	/**
	 * Returns true only when the user name, password and code are all non-empty. Otherwise it
	 * shows one message for the first check that fails.
	 */
	private boolean checkInput() {
		boolean res = false;
		if (edit_username.getEditableText().toString().length() == 0
				|| edit_userpass.getEditableText().toString().length() == 0) {
			new MessageDialog(this).Show("请输入用户名或密码", 4);
		} else {
			if (edit_yzm.getEditableText().toString().length() == 0) {
				new MessageDialog(this).Show("请输入收到的验证码", 4);
			} else {
				res = true;
			}
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from touching the button after the activity is
		// destroyed.
		timeCount.cancel();
		super.onDestroy();
	}

	// 这系统退出按下按钮时，对信息进行处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the other screens, back returns RESULT_OK and still passes the key on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, getIntent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			button_yzm.setText("发送验证码");
			button_yzm.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button_yzm.setEnabled(false);
			// Integer division truncates the milliseconds: 149999 ms shows as "149秒".
			button_yzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
