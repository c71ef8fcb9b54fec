/*
 * Loads a list of key-figure lines for the SJBH value that LoginActivity stores at login.
 * doTimeMethod sends that value, plus an empty second parameter, to the "GjsjkbService"
 * queryGjsjkb call and keeps the reply in rest. doReturnMethod reads rest afterwards. On success
 * it stamps the current device time and shows one list row per result row. On failure it hides the
 * list and puts the error text where the time would go.
 */
package com.welvotec.zyzdzs.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.utils.JsonResult;
import com.welvotec.zyzdzs.utils.SoapSend;
import com.welvotec.zyzdzs.utils.StaticFuncs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GjsjlistActivity extends GtActivity {
	private ImageButton button_back = null;
	private TextView text_jzsj = null;
	private ListView mlistview = null;
	private JsonResult rest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gjsjlist);
		button_back = (ImageButton) this
				.findViewById(R.id.gjsj_titlebar_button_left);

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlistview = (ListView) this.findViewById(R.id.gjsj_listview);
		text_jzsj = (TextView) this.findViewById(R.id.gjsj_gjsjsj);
		showDialog("提示", "正在查询关键数据，请稍后...");
	}

	@Override
	protected void doTimeMethod() {
		// SJBH is read from Constant.mPubProperty, so this screen depends on a completed login.
		String[] Gjsjinfo = { Constant.mPubProperty.getSystem("SJBH"), "" };

		rest = SoapSend.send("GjsjkbService", "queryGjsjkb", Gjsjinfo);
	}

	@Override
	protected void doReturnMethod() {
		if (rest != null && rest.success.equals("success")) {
			// The time shown is the device clock at the moment the reply is handled, not a time
			// taken from the reply.
			this.text_jzsj.setText("截止到"
					+ StaticFuncs.getDateTime("yyyy年MM月dd日 HH:mm:ss"));

			List<HashMap<String, String>> data = new ArrayList();
			for (int i = 0; i < this.rest.content.size(); i++) {
				HashMap<String, String> item = new HashMap();
				// Rows whose V_XXNR_GJZ contains "●" are shown flush left. All other rows get four
				// leading spaces. Example: GJZ "收寄", SZ "120", DW "件" becomes "    收寄 120件".
				// V_XXNR_GJZ must be non-null, because indexOf is called on it.
				if (this.rest.content.get(i).get("V_XXNR_GJZ").indexOf("●") != -1) {
					item.put("gjsjnr", this.rest.content.get(i).get("V_XXNR_GJZ")
							+ " "
							+ this.rest.content.get(i).get("V_XXNR_SZ")
							+ this.rest.content.get(i).get("V_XXNR_DW"));
				} else {
					item.put("gjsjnr", "    "
							+ this.rest.content.get(i).get("V_XXNR_GJZ") + " "
							+ this.rest.content.get(i).get("V_XXNR_SZ")
							+ this.rest.content.get(i).get("V_XXNR_DW"));
				}
				data.add(item);
			}

			// The single map key "gjsjnr" is bound to the item layout's one text view.
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.layout_gjsjlistitem, new String[] { "gjsjnr" },
					new int[] { R.id.gjsjlist_item_gjsjnr });
			this.mlistview.setAdapter(adapter);
		} else {
			// On failure the timestamp view is reused to show the network message or the service's
			// reason.
			mlistview.setVisibility(View.GONE);
			if (rest == null) {
				text_jzsj.setText("网络异常，请重试。");
			} else {
				text_jzsj.setText(rest.reason);
			}
		}

	}

	// 这系统退出按下按钮时，对信息进行处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED with the original intent and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
