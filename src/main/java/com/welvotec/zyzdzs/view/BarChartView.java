/*
 * A self-drawn View that initData fills with per-organisation values. onDraw then paints a title,
 * a legend and one bar per entry of first, each labelled from options. Bar height is the value
 * divided by the largest of all first and second values, so the tallest bar spans the whole plot
 * area. Layout is recomputed on every draw from the current size and text sizes.
 */
package com.welvotec.zyzdzs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * 自绘柱状图：每个机构一根柱，今天比昨天上升为红色，否则为绿色，柱顶标"今天/昨天"。
 */
public class BarChartView extends View {

	private static final int COLOR_UP = Color.rgb(0xE5, 0x39, 0x35);
	private static final int COLOR_DOWN = Color.rgb(0x43, 0xA0, 0x47);

	/**
	 * first and second hold bar heights; firstValue and secondValue hold the integers printed as
	 * "today/yesterday" above each bar. Any of them may be null or shorter than first.
	 */
	private double[] first, second;
	private int[] firstValue, secondValue;
	private List<String> options;
	private String title = "";
	private double maxY = 1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChartView(Context context) {
		super(context);
	}

	public void initData(double[] first, double[] second, int[] first_value, int[] second_value,
			List<String> options, String title, int maxY) {
		this.first = first;
		this.second = second;
		this.firstValue = first_value;
		this.secondValue = second_value;
		this.options = options;
		this.title = title == null ? "" : title;
		// 调用方给的 maxY 只是第一个机构的值，这里取所有柱的最大值
		double max = maxY;
		for (int i = 0; first != null && i < first.length; i++) {
			max = Math.max(max, first[i]);
			if (second != null && i < second.length)
				max = Math.max(max, second[i]);
		}
		// E.g. a caller maxY of 0 with first {600,0,150} and second {0,300,0} gives 600. If every
		// value is zero or below, 1 is used, so onDraw never divides by zero.
		this.maxY = max > 0 ? max : 1;
		// Both calls are needed so new data is remeasured and redrawn at once.
		requestLayout();
		invalidate();
	}

	public View getBarChartView() {
		return this;
	}

	private float px(int unit, float v) {
		return TypedValue.applyDimension(unit, v, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度尽量占满父布局，没有限制时用 300dp
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) px(TypedValue.COMPLEX_UNIT_DIP, 300) : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float pad = px(TypedValue.COMPLEX_UNIT_DIP, 8);
		float titleSize = px(TypedValue.COMPLEX_UNIT_SP, 16);
		float textSize = px(TypedValue.COMPLEX_UNIT_SP, 12);
		int w = getWidth(), h = getHeight();
		// 标题
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		paint.setTextSize(titleSize);
		float y = pad + titleSize;
		canvas.drawText(title, w / 2f, y, paint);
		// 图例
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		y += pad + textSize;
		float x = pad;
		String[] names = { "上升", "未上升", "数字：今天/昨天" };
		// A colour of 0 marks a text-only legend entry with no swatch.
		int[] colors = { COLOR_UP, COLOR_DOWN, 0 };
		for (int k = 0; k < names.length; k++) {
			if (colors[k] != 0) {
				paint.setColor(colors[k]);
				// The swatch is a square of 0.8 text sizes sitting on the baseline; x then skips
				// one text size so the name starts just past it.
				canvas.drawRect(x, y - textSize * 0.8f, x + textSize * 0.8f, y, paint);
				x += textSize;
			}
			paint.setColor(Color.DKGRAY);
			canvas.drawText(names[k], x, y, paint);
			x += paint.measureText(names[k]) + pad * 2;
		}
		// Without data only the title and legend are drawn.
		if (first == null || first.length == 0)
			return;
		// 绘图区：上面留出柱顶数字，下面留三行机构名
		int n = first.length;
		float lineH = textSize * 1.2f;
		float top = y + pad + lineH;
		float bottom = h - pad - lineH * 3;
		// Each bar gets an equal share of the width inside the padding, e.g. width 480, pad 8 and
		// 4 bars give slots of 116px.
		float slot = (w - pad * 2) / n;
		paint.setColor(Color.GRAY);
		canvas.drawLine(pad, bottom, w - pad, bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			// A positive first value draws a red bar at that height. Otherwise the bar is green
			// and uses second, or 0 when second lacks that index.
			boolean up = first[i] > 0;
			double v = up ? first[i] : (second != null && i < second.length ? second[i] : 0);
			float cx = pad + slot * i + slot / 2;
			// The plot height is clamped at zero, so a view too short for the reserved text draws
			// flat bars.
			float barH = (float) (v / maxY) * Math.max(0, bottom - top);
			paint.setColor(up ? COLOR_UP : COLOR_DOWN);
			canvas.drawRect(cx - slot * 0.3f, bottom - barH, cx + slot * 0.3f, bottom, paint);
			// 柱顶数字，太宽时缩小字号
			String s = value(firstValue, i) + "/" + value(secondValue, i);
			paint.setTextSize(textSize);
			float tw = paint.measureText(s);
			if (tw > slot)
				paint.setTextSize(textSize * slot / tw);
			paint.setColor(Color.BLACK);
			canvas.drawText(s, cx, bottom - barH - pad / 2, paint);
			// 机构名，按柱宽折行，最多三行
			String label = options != null && i + 1 < options.size() ? options.get(i + 1) : null;
			paint.setTextSize(textSize);
			paint.setColor(Color.DKGRAY);
			int start = 0;
			for (int line = 0; label != null && line < 3 && start < label.length(); line++) {
				// breakText counts how many characters fit the slot width. At least one is taken
				// so a slot narrower than a character still advances, and text past the third line
				// is dropped.
				int cnt = Math.max(1, paint.breakText(label, start, label.length(), true, slot, null));
				canvas.drawText(label, start, start + cnt, cx, bottom + lineH * (line + 1), paint);
				start += cnt;
			}
		}
	}

	/**
	 * A missing array or index prints as 0.
	 */
	private static String value(int[] arr, int i) {
		return arr != null && i < arr.length ? String.valueOf(arr[i]) : "0";
	}
}
