/*
 * Holds one ticker line's text and colour, read back through the two getters.
 */
package com.welvotec.zyzdzs.view;

/**
 * VerticalScrollTextView 的一句：序号、文字和颜色
 */
public class Sentence {
	private String name;
	private int color;

	public Sentence(int index, String name, int color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}
}
