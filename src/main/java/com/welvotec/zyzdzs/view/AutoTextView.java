/*
 * A TextSwitcher that builds its own two TextViews through makeView. The factory is set in the
 * constructor because TextSwitcher creates its children from it. Once next() has installed the
 * slide animations, each setText shows the new text rising in from below while the old text leaves
 * upwards.
 */
package com.welvotec.zyzdzs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 图表页顶部的滚动文字：每次 next() 后 setText() 的新文字从下方滑入，旧文字向上滑出。
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final long DURATION = 400;

	private Context mContext;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView t = new TextView(mContext);
		t.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// 最多三行，顶端对齐，末尾多出的换行不会把前面的行挤出去
		t.setGravity(Gravity.LEFT | Gravity.TOP);
		t.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 6dp in pixels, e.g. 12px on a density of 2, giving 12px top and 24px side padding with
		// none at the bottom.
		int pad = (int) (6 * mContext.getResources().getDisplayMetrics().density);
		t.setPadding(pad * 2, pad, pad * 2, 0);
		return t;
	}

	// 切换到下一条之前调用：设置向上滑动的进出动画
	public void next() {
		// The incoming view starts one full own height below (Y from 1 to 0) and the outgoing view
		// moves one height up (0 to -1). Both run for DURATION ms, and fresh animation objects are
		// built on every call.
		Animation in = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(DURATION);
		Animation out = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		out.setDuration(DURATION);
		setInAnimation(in);
		setOutAnimation(out);
	}
}
