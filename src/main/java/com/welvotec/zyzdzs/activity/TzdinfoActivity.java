/*
 * Shows one notice's text, received as the V_DXNR extra, and returns to the caller with
 * RESULT_CANCELED and its own launching intent, so the caller can still read the id extra it sent.
 */
package com.welvotec.zyzdzs.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;

/** <b> 通知单内容 </b> <p>
 **/
public class TzdinfoActivity extends GtActivity {
	private ImageButton button_back = null; // 返回按钮
	private TextView   text_xxnr = null;	// 通知单内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tzdinfo);
		button_back = (ImageButton) findViewById(R.id.tzdinfo_titlebar_button_left);
		button_back.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED,getIntent());
				finish();
				return;
			}
		});
		//读取通知单内容
		text_xxnr = (TextView) findViewById(R.id.tzdinfo_xxnr);
		text_xxnr.setText(getIntent().getStringExtra("V_DXNR"));
	}
	/**
	 * There is no background work here, because the text comes straight from the intent.
	 */
	@Override
	protected void doTimeMethod() {

	}

	@Override
	protected void doReturnMethod() {

	}
	/**
	 * The back key takes the same path as the title-bar button, so either way the caller receives
	 * the id back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED,getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
