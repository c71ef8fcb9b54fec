/*
 * Shows the signed-in user's details from Constant.mPubProperty and offers logout, app exit, a
 * toggle for the MDR setting, and back. Each way out finishes with a result code the caller can
 * act on. Logout clears the stored user fields, sets LOGINED to FALSE and returns RESULT_OK. Exit
 * stops Constant.mService if it is set and returns 102. Back returns RESULT_CANCELED while LOGINED
 * is TRUE and RESULT_OK otherwise.
 */
package com.welvotec.zyzdzs.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;

public class SetActivity extends GtActivity {
	private ImageButton button_back = null;
	private Button button_quit = null;
	private Button button_exit = null;
	private TextView text_userid = null;
	private TextView text_username = null;
	private TextView text_userphone = null;
	private TextView text_userjg = null;
	private ImageView view_mdr = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set);
		text_userid = (TextView) findViewById(R.id.set_userid);
		text_username = (TextView) findViewById(R.id.set_userxm);
		text_userphone = (TextView) findViewById(R.id.set_userphone);
		text_userjg = (TextView) findViewById(R.id.set_jg);
		button_quit = (Button) findViewById(R.id.set_quitlogin);
		button_exit = (Button) findViewById(R.id.set_exitlogin);
		button_back = (ImageButton) findViewById(R.id.set_titlebar_button_left);
		view_mdr = (ImageView) findViewById(R.id.set_mdr);
		// The icon mirrors the stored MDR flag; only the exact string TRUE shows it as on.
		if(Constant.mPubProperty.getSystem("MDR").equals("TRUE"))view_mdr.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_on));
		else 
			view_mdr.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_off));
		text_userid.setText(Constant.mPubProperty.getSystem("YGGH"));
		text_username.setText(Constant.mPubProperty.getSystem("YGXM"));
		text_userphone.setText(Constant.mPubProperty.getSystem("SJHM"));
		text_userjg.setText(Constant.mPubProperty.getSystem("SSJGMC"));
		
		button_quit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears every stored user field and marks the session logged out; SSJGBH, JGJB,
				// DSJBH and SJBH are cleared here even though this screen does not display them.
				Constant.mPubProperty.setSystem("YGGH", "");
		 		Constant.mPubProperty.setSystem("YGXM", "");
		 		Constant.mPubProperty.setSystem("SSJGBH", "");
		 		Constant.mPubProperty.setSystem("SSJGMC", "");
		 		Constant.mPubProperty.setSystem("JGJB", "");
		 		Constant.mPubProperty.setSystem("DSJBH","");
		 		Constant.mPubProperty.setSystem("SJBH", "");
		 		Constant.mPubProperty.setSystem("SJHM", "");
		 		Constant.mPubProperty.setSystem("LOGINED", "FALSE");
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		button_exit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Constant.mService != null){
					Log.d("SYSMSG","关闭服务。");
					stopService(Constant.mService);
				}
				// 102 is a custom result code, distinct from RESULT_OK and RESULT_CANCELED, so the
				// caller can tell exit apart from logout.
				setResult(102, getIntent());
				finish();
			}
		});

		button_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same choice as the back key in onKeyDown, so the two must stay in step.
				if(Constant.mPubProperty.getSystem("LOGINED").equals("TRUE")){
					setResult(RESULT_CANCELED, getIntent());
					finish();
				}
				else{
					setResult(RESULT_OK, getIntent());
					finish();
				}
				
			}
		});
		
		view_mdr.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips the stored flag and the icon together so they never disagree; any value
				// other than TRUE is treated as off and becomes TRUE.
				if(Constant.mPubProperty.getSystem("MDR").equals("TRUE")){
					Constant.mPubProperty.setSystem("MDR", "FALSE");
					view_mdr.setImageDrawable(getResources().getDrawable(R.drawable.icon_off));
				}else{
					Constant.mPubProperty.setSystem("MDR", "TRUE");
					view_mdr.setImageDrawable(getResources().getDrawable(R.drawable.icon_on));
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// After finishing, the key still passes to the superclass handler instead of being
        	// consumed, unlike the back handling in the task sheet screens.
        	if(Constant.mPubProperty.getSystem("LOGINED").equals("TRUE")){
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
			else{
				setResult(RESULT_OK, getIntent());
				finish();
			}
        }
        return super.onKeyDown(keyCode, event);
	}
}
