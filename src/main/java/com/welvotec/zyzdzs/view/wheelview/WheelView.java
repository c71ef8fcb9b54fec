/*
 * A five-row picker over a NumericWheelAdapter. onDraw paints the current item plus its label in
 * the middle, with up to two neighbours above and below. onTouchEvent turns vertical drags into
 * whole-row steps and passes them to setCurrentItem, which wraps or clamps the index depending on
 * cyclic and notifies listeners on a change. Row height and measured size both derive from
 * TEXT_SIZE.
 */
package com.welvotec.zyzdzs.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的数字滚轮：中间一行是当前值（带单位），上下各两行是相邻的值，上下拖动切换。
 */
public class WheelView extends View {

	/** 文字大小（px），调用方可直接赋值 */
	public int TEXT_SIZE;

	/**
	 * An odd count keeps the current row in the middle, with two rows on each side.
	 */
	private static final int VISIBLE_ROWS = 5;

	private NumericWheelAdapter adapter = null;
	private boolean cyclic = false;
	private String label = "";
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20dp in pixels, e.g. 40 on a density of 2.
		TEXT_SIZE = (int) (20 * context.getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据项数变少时把当前项收回范围内（不通知监听器）
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// E.g. item 11 with a new 5-item adapter becomes 4; a null or empty adapter gives 0.
		if (currentItem >= count)
			currentItem = Math.max(0, count - 1);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			// The double modulo keeps negatives in range: -1 with 12 items gives ((-1 % 12) + 12)
			// % 12 = 11. Non-cyclic wheels clamp to 0..count-1, and with no items the index passes
			// unchanged.
			if (cyclic)
				index = ((index % count) + count) % count;
			else
				index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners run only on a real change, and currentItem already holds the new index, so
		// getCurrentItem inside onChanged returns the new value.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners)
				l.onChanged(this, old, index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	// 每一行的高度
	private int getItemHeight() {
		// One and a half text sizes, e.g. 60 for TEXT_SIZE 40. It is at least 1 so the drag
		// division in onTouchEvent never divides by zero.
		return Math.max(1, TEXT_SIZE * 3 / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = getItemHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
		// Four text sizes wide; resolveSize lets the parent's limit win.
		int w = TEXT_SIZE * 4 + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 当前行的上下分隔线
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, paint);
		canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int count = adapter.getItemsCount();
		paint.setTextSize(TEXT_SIZE);
		// Moving the baseline by half of ascent plus descent centres the text vertically on cy,
		// instead of letting it sit on cy.
		float baseline = cy - (paint.descent() + paint.ascent()) / 2;
		for (int k = -VISIBLE_ROWS / 2; k <= VISIBLE_ROWS / 2; k++) {
			int index = currentItem + k;
			if (cyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			String text = adapter.getItem(index);
			if (k == 0) {
				paint.setColor(Color.BLACK);
				text = text + label;
			} else {
				// 离中间越远越淡
				paint.setColor(Math.abs(k) == 1 ? Color.GRAY : Color.LTGRAY);
			}
			canvas.drawText(text, cx, baseline + k * itemHeight, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// 手指上移一行高度 → 下一项；下移 → 上一项
			int itemHeight = getItemHeight();
			// Truncation toward zero counts only whole rows: with 60px rows, a 130px upward drag
			// gives 2 steps and a 59px drag gives 0.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				// Only the consumed rows are taken off lastY, so a 10px remainder carries into the
				// next move.
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(false);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
