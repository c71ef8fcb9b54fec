/*
 * Shows one task sheet's message and content from the extras and lets the user submit feedback
 * text for it. Submitting empty text shows a prompt; otherwise showDialog is called. doTimeMethod
 * calls the fkRwd operation of RwdService with the sheet id, the stored staff number and the text.
 * doReturnMethod reports the outcome, and on success returns the sheet id to the caller with
 * RESULT_OK; back returns RESULT_CANCELED.
 */
package com.welvotec.zyzdzs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.utils.JsonResult;
import com.welvotec.zyzdzs.utils.SoapSend;
import com.welvotec.zyzdzs.view.MessageDialog;

public class RwdinfoActivity extends GtActivity {
	private TextView text_rwdnr;
	private TextView text_xxnr;
	private Button button_tj;
	private EditText edit_fknr;
	private ImageButton button_back = null;
	/**
	 * Feedback text captured at submit time, so the request sends what was typed when the button
	 * was pressed.
	 */
	private String fknr = "";
	private Bundle bundle = null;
	/**
	 * Written by doTimeMethod and read by doReturnMethod; null stands for a failed call and leads
	 * to the network error message.
	 */
	JsonResult result = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rwdinfo);
		button_back = (ImageButton) findViewById(R.id.rwdinfo_titlebar_button_left);
		button_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
		});
		
		button_tj = (Button) findViewById(R.id.rwdinfo_tj);
		button_tj.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fknr = edit_fknr.getText().toString();
				if(fknr == null || fknr.length() == 0){
					String Err = "请输入任务单反馈信息";
					new MessageDialog(RwdinfoActivity.this).Show(Err,3);
				}else{
					showDialog("等待","正在提交任务单反馈信息...");
				}
			}
		});
		
		// Kept as a field because doTimeMethod and doReturnMethod read V_PKID from it later.
		bundle = this.getIntent().getExtras();//取出传递过来的值
		// Assigned after the submit listener is set up, which works because the listener only
		// reads it when clicked.
		edit_fknr = (EditText) findViewById(R.id.rwdinfo_fknr);
		text_xxnr = (TextView) findViewById(R.id.rwdinfo_xxnr);
		text_xxnr.setText(bundle.getString("V_XXNR"));
		
		text_rwdnr = (TextView) findViewById(R.id.rwdinfo_rwdnr);
		text_rwdnr.setText(bundle.getString("V_RWDNR"));
	}

	@Override
	protected void doTimeMethod() {
		result = SoapSend.send("RwdService", "fkRwd",
				new String[]{
					bundle.getString("V_PKID"),
					Constant.mPubProperty.getSystem("YGGH"),
					fknr
		});
	}

	@Override
	protected void doReturnMethod() {
		MessageDialog dialog = new MessageDialog(RwdinfoActivity.this);
		// Only the exact string success counts; any other value shows result.reason through the
		// two-argument Show with 5.
		if(result != null && result.success.equals("success")){
			dialog.Show("任务单反馈成功。");
			// Puts the sheet id on the returned intent so the caller can tell which sheet was
			// answered.
			this.getIntent().putExtra("V_PKID", bundle.getString("V_PKID"));
			setResult(Activity.RESULT_OK,getIntent());
			finish();
		}
		else if(result == null){
			dialog.Show("网络异常，请重试。");
		}
		else{
			dialog.Show(result.reason,5);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
        	return true;
        }else
          return super.onKeyDown(keyCode, event);
	}
}
