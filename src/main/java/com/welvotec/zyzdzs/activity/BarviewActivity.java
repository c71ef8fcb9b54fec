/*
 * Reads six query parameters from the launching intent and builds the title bar text and chart
 * title from three of them. It then opens a progress dialog. doTimeMethod sends all six to the
 * "HjsjService" getHjsj call and keeps the reply in rest, which doReturnMethod reads afterwards,
 * so the two must run in that order. doReturnMethod turns each result row into bar heights, labels
 * and lines of ticker text. The runnable then moves the ticker to the next page every five seconds
 * until onDestroy removes it.
 */
package com.welvotec.zyzdzs.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.utils.JsonResult;
import com.welvotec.zyzdzs.utils.SoapSend;
import com.welvotec.zyzdzs.utils.StaticFuncs;
import com.welvotec.zyzdzs.view.AutoTextView;
import com.welvotec.zyzdzs.view.BarChartView;
import com.welvotec.zyzdzs.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class BarviewActivity extends GtActivity {
	/**
	 * Bar heights: each row's today count goes into exactly one of first or second, depending on
	 * whether it beats yesterday's count.
	 */
	private double first[] = null;
	private double second[] = null;
	/**
	 * Raw today (DRL) and yesterday (SRL) counts per row, kept apart from the bar heights.
	 */
	private int first_value[] = null;
	private int second_value[] = null;
	/**
	 * Gets an empty leading entry before the unit names, so it always holds one more element than
	 * the bar arrays.
	 */
	private List<String> options = new ArrayList();
	/**
	 * Ticker pages, each joining up to three rows' text.
	 */
	private List<String> datastr = new ArrayList();
	private TextView mtitle = null;
	private ImageButton button_back = null;
	private BarChartView view;
	private int MaxY;
	private AutoTextView autotext = null;
	private JsonResult rest;
	private LinearLayout layoutViewContent;
	private String cxbz = "";
	private String sjbh = "";
	private String yl = "";
	private String yjzldm = "";
	private String tjrq = "";
	private String disnum = "";
	private String viewtitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_barchartview);
		mtitle = (TextView) this.findViewById(R.id.zzt_titlebar_title);
		layoutViewContent = (LinearLayout) findViewById(R.id.zzt_barview);
		button_back = (ImageButton) this
				.findViewById(R.id.zzt_titlebar_button_left);
		autotext = (AutoTextView) this.findViewById(R.id.zzt_scrollview);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The cxbz, yl and yjzldm extras are required, because equals is called on them directly
		// below.
		cxbz = this.getIntent().getStringExtra("C_CXBZ");
		sjbh = this.getIntent().getStringExtra("V_SJBH");
		yl = this.getIntent().getStringExtra("C_YL");
		yjzldm = this.getIntent().getStringExtra("V_YJZLDM");
		tjrq = this.getIntent().getStringExtra("D_TJRQ");
		disnum = this.getIntent().getStringExtra("N_DISNUM");
		// A cxbz value other than 1, 2 or 4 leaves the type prefix empty. A yl value other than
		// "", 0 or 1 leaves the title bar untouched.
		String lxstr = "";
		if (cxbz.equals("1")) {
			lxstr = "收寄量";
		} else if (cxbz.equals("2")) {
			lxstr = "分拣量";
		} else if (cxbz.equals("4")) {
			lxstr = "投递量";
		}

		if (yl.equals("")) {
			mtitle.setText(lxstr + "·全网");
		} else if (yl.equals("0")) {
			mtitle.setText(lxstr + "·邮政");
		} else if (yl.equals("1")) {
			mtitle.setText(lxstr + "·速递");
		}
		// Any other yjzldm code list keeps viewtitle as "", so the chart gets an empty title.
		if (yjzldm.equals("")) {
			viewtitle = "全部类型";
		} else if (yjzldm.equals("'013','021','0a2','003'")) {
			viewtitle = "快递包裹";
		} else if (yjzldm.equals("'012'")) {
			viewtitle = "标准特快";
		}
		showDialog("提示", "正在查询图表数据...");
	}

	@Override
	protected void doTimeMethod() {
		// The array order is the parameter order the service call receives.
		String[] Tabinfo = { this.cxbz, this.sjbh, this.yl, this.yjzldm,
				this.tjrq, this.disnum };
		for (int i = 0; i < 5; i++) {
			Log.d("KKKK", Tabinfo[i]);
		}
		rest = SoapSend.send("HjsjService", "getHjsj", Tabinfo);
	}

	@Override
	protected void doReturnMethod() {
		String temp = "";
		if (rest != null && rest.success.equals("success")) {
			first = new double[rest.content.size()];
			second = new double[rest.content.size()];
			first_value = new int[rest.content.size()];
			second_value = new int[rest.content.size()];
			options.add("");
			int m = 0;
			for (int i = 0; i < rest.content.size(); i++) {
				int now = Integer.parseInt(StaticFuncs.DecodeNull(
						rest.content.get(i).get("DRL"), "0"));
				int nex = Integer.parseInt(StaticFuncs.DecodeNull(
						rest.content.get(i).get("SRL"), "0"));
				// Example: DRL 120 and SRL 100 give first 120 and second 0. DRL 80 and SRL 100
				// give first 0 and second 80. Equal counts also go to second.
				first[i] = now > nex ? now : 0;
				second[i] = now > nex ? 0 : now;
				first_value[i] = now;
				second_value[i] = nex;
				options.add(rest.content.get(i).get("V_JGMC"));
				// 每三个机构合成一条滚动信息
				if (m < 3)
					temp += rest.content.get(i).get("V_JGMC") + ":" + "今天 "
							+ now + " 昨天 " + nex + "\n";
				// 凑满三个机构或到最后一个机构时存入滚动列表
				if (m == 2 || i == rest.content.size() - 1) {
					// Example: with 7 rows, the pages hold rows 1–3, rows 4–6 and row 7.
					this.datastr.add(temp);
					temp = "";
				}
				m++;
				if (m == 3) {
					m = 0;
				}
			}

			// With no rows the chart stays empty and the ticker does not start.
			if (rest.content.size() > 0) {
				// The y-axis maximum comes only from the first row, as the larger of its two
				// heights.
				MaxY = (int) (first[0] >= second[0] ? first[0] : second[0]);

				// The counter starts at the page count, so the first tick shows the second page.
				// With 3 pages it goes to 4, and 4 % 3 = 1.
				BarviewActivity.sCount = this.datastr.size();
				this.autotext.setText(this.datastr.get(0));
				// The ticker is started only when there are rows, so the runnable never sees an
				// empty datastr.
				this.handler.postDelayed(this.runnable, 5000);
			}

			view = new BarChartView(this);
			view.initData(first, second, first_value, second_value, options,
					viewtitle, MaxY);
			this.layoutViewContent.setBackgroundColor(Color.WHITE);
			this.layoutViewContent.addView(view.getBarChartView());

		} else {
			// A null reply and a service refusal both end in a message dialog, and no chart is
			// added.
			if (rest == null) {
				MessageDialog Msg = new MessageDialog(this);
				Msg.Show("网络异常，请重试。");
			} else {
				MessageDialog Msg = new MessageDialog(this);
				Msg.Show(rest.reason);
			}
		}

	}

	private static int sCount = 0;

	final Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			BarviewActivity.this.autotext.next();
			// Before the counter reaches Integer.MAX_VALUE it is reset to the page count, which
			// maps back to page 0 and keeps the modulo index non-negative.
			if (++BarviewActivity.sCount == Integer.MAX_VALUE)
				BarviewActivity.sCount = BarviewActivity.this.datastr.size();
			BarviewActivity.this.autotext
					.setText(BarviewActivity.this.datastr
							.get(BarviewActivity.sCount
									% BarviewActivity.this.datastr.size()));
			// With a single page the runnable does not reschedule itself, so that page stays
			// shown.
			if (BarviewActivity.this.datastr.size() > 1)
				BarviewActivity.this.handler.postDelayed(this, 5000);
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the pending ticker callback so it cannot update the view after the activity is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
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
