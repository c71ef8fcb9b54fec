package com.welvotec.zyzdzs.view.wheelview;

/**
 * 数字滚轮的数据源：下标 index 对应的文字是 minValue + index。
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	// 项数，max 小于 min 时为 0
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	// 下标越界时返回 null
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		return String.valueOf(minValue + index);
	}
}
