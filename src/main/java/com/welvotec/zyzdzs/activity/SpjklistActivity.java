/*
 * Lists organizations level by level and then their video channels, and starts live video for a
 * tapped channel. Each screen takes a level flag and a parent code from its intent and queries the
 * SOAP service for rows. Tapping a row opens this same activity one level deeper, passing the
 * row's V_JGBH as the new parent code. At the channel level, a tap sends a UDP request for that
 * channel, and a usable reply is passed to RtspActivity as the stream address. Mod is set before
 * each showDialog call so that doTimeMethod and doReturnMethod run the matching step.
 */
package com.welvotec.zyzdzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.utils.JsonResult;
import com.welvotec.zyzdzs.utils.SoapSend;
import com.welvotec.zyzdzs.utils.UdpSocketUtil;
import com.welvotec.zyzdzs.view.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <b> 省局，中心等列表视频信息 </b> <p>
 **/
public class SpjklistActivity extends GtActivity {
	private ImageButton button_back = null; // 返回按钮
	private ListView mlistview = null; // 列表数据
	private TextView mTitle = null; // 界面标题
	/**
	 * Numeric copy of V_FLAG that the click handler uses to pick the next level: 1 leads to 2, 2
	 * leads to 5, and any other value treats the row as a camera channel.
	 */
	private int jb = 1;
	/**
	 * Set just before each showDialog call so that doTimeMethod and doReturnMethod run the
	 * matching query.
	 */
	private int Mod = 0; // 1,机构列表 2,摄像头查询
	/**
	 * Raw UDP reply for the chosen camera; it is checked against known failure strings and
	 * otherwise used as the stream URL.
	 */
	private String RestStr = "";
	private String V_FLAG = "";
	private String V_JGBH = "";
	private String V_SXTID = "";
	private String CHNAME = "";

	/**
	 * Rows from the last SOAP query; item clicks index into its content by list position.
	 */
	JsonResult result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_spjklist);
		button_back = (ImageButton) findViewById(R.id.spjk_titlebar_button_left);
		mTitle = (TextView) findViewById(R.id.spjk_titlebar_title);
		button_back.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mlistview = (ListView) findViewById(R.id.spjk_listview);
		mlistview.setOnItemClickListener(new ListView.OnItemClickListener() { // 设置机构按钮事件
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (jb < 2) {
					Intent intent = new Intent();
					intent.putExtra("V_FLAG", String.valueOf(jb + 1));
					// position indexes result.content directly, because the adapter rows are built
					// from it in the same order.
					intent.putExtra("V_JGBH", result.content.get(position).get("V_JGBH"));
					intent.setClass(SpjklistActivity.this, SpjklistActivity.class);
					startActivity(intent);
				} else if (jb == 2) {
					Intent intent = new Intent();
					intent.putExtra("V_FLAG", "5");
					intent.putExtra("V_JGBH", result.content.get(position).get("V_JGBH"));
					intent.setClass(SpjklistActivity.this, SpjklistActivity.class);
					startActivity(intent);
				} else {
					// Rows at level 5 are channels, so keep the channel id for the UDP request and
					// its name for the player title.
					V_SXTID = result.content.get(position).get("CHID");
					CHNAME = result.content.get(position).get("CHNAME");
					Mod = 2;
					showDialog("提示","正在查询摄像头信息，请稍后...");
				}
			}
		});

		V_FLAG = getIntent().getStringExtra("V_FLAG");
		jb = Integer.valueOf(V_FLAG);
		V_JGBH = getIntent().getStringExtra("V_JGBH");
		if (V_FLAG.equals("1")) {
			mTitle.setText("省局列表");
		} else if (V_FLAG.equals("2")) {
			mTitle.setText("中心局列表");
		} else if (V_FLAG.equals("5")) {
			mTitle.setText("视频列表");
		}

		Mod = 1;
		showDialog("提示","正在查询机构信息，请稍后...");

	}

	@Override
	protected void doTimeMethod() {
		if (Mod == 1) {
			// The service takes the parent organization code and the level flag, in that order.
			result = SoapSend.send("XcjkService", "getXcjkInfo", new String[] {
					V_JGBH, V_FLAG });
		} else if (Mod == 2) {
			UdpSocketUtil msocket = new UdpSocketUtil();
			// The request text wraps the channel id; for example, id 12 gives "#live#12#0#0#0#0#".
			RestStr = msocket.sendUdp(Constant.mSpjkIp, Constant.mSpjkPort,
			"#live#" + V_SXTID + "#0#0#0#0#");
		}
	}

	@Override
	protected void doReturnMethod() {
		if (Mod == 1) { // 机构列表
			if (result == null || !result.success.equals("success")) {
				MessageDialog dialog = new MessageDialog(this);
				if (result == null) {
					dialog.Show("网络异常，请重试。");
				} else {
					dialog.Show("无相关信息", 5);
				}
				// Both failure cases close the screen, because there is no list to show.
				finish();
				return;
			}
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < result.content.size(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				// Level 5 rows are labeled by channel name and other levels by organization name,
				// all under the one key jgmc that is bound to the item text view.
				if (!V_FLAG.equals("5")) {
					item.put("jgmc", result.content.get(i).get("V_JGMC"));
				} else {
					item.put("jgmc", result.content.get(i).get("CHNAME"));
				}
				data.add(item);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.layout_spjklistitem, new String[] { "jgmc" },
					new int[] { R.id.spjklist_item_jgmc });
			mlistview.setAdapter(adapter);
		} else if (Mod == 2) {
			// An empty reply, the error token and the timeout text each show a message and leave
			// the list open; any other reply is treated as the stream address.
			if (RestStr.equals("")) {
				MessageDialog dialog = new MessageDialog(this);
				dialog.Show("查询不到摄像头信息.");
				return;
			}
			if (RestStr.equals("#ERROR#1#")) {
				MessageDialog dialog = new MessageDialog(this);
				dialog.Show("摄像头请求失败，请重试.");
				return;
			}
			if (RestStr.equals("网络链接超时.")) {
				MessageDialog dialog = new MessageDialog(this);
				dialog.Show("网络链接超时,请检查网络环境.");
				return;
			}
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("Url", RestStr);
			extras.putString("Title", CHNAME);
			extras.putString("V_SXTID",V_SXTID);
			intent.setClass(this, RtspActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
		}
	}
}
