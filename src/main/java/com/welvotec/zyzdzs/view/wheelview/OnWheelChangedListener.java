/*
 * WheelView.setCurrentItem calls this only when the index really changes.
 */
package com.welvotec.zyzdzs.view.wheelview;

/**
 * 滚轮当前项变化的监听器，oldValue/newValue 都是项的下标。
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
