/*
 * Parses the head and value strings that SqliteBase.select returns into named result sets.
 * ParseValue must run first. It fills two maps keyed by result name: one holds a flat row-major
 * cell array, the other the row and column counts. GetCollectRow and GetValue then read those
 * maps.
 */
package com.welvotec.zyzdzs.utils;

import java.util.HashMap;

/**
 * SqliteBase.select 的结果集：
 * 头 "#*RESULT=列数#|列1…#|列N#*"，值 "#*行数#|值11…#|值RC#*"（按行排列）
 */
public class PubData {
	private String mHead = "";
	private String mValue = "";
	private HashMap<String, String[]> mCells = new HashMap<String, String[]>();
	private HashMap<String, int[]> mSizes = new HashMap<String, int[]>();

	public PubData(String head, String value) {
		mHead = head;
		mValue = value;
	}

	// 解析头和值，可含多个结果集，按顺序对应
	public void ParseValue() {
		String[] heads = mHead.split("#\\*");
		String[] values = mValue.split("#\\*");
		// Splitting "#*RESULT=..." on "#*" leaves an empty element at index 0, so sections start
		// at k = 1 and head and value sections pair up by position.
		for (int k = 1; k < heads.length && k < values.length; k++) {
			// The -1 limit keeps trailing empty cells, so an empty last value still counts as a
			// cell.
			String[] head = heads[k].split("#\\|", -1);
			String[] value = values[k].split("#\\|", -1);
			String[] nameCols = head[0].split("=");
			int cols = Integer.parseInt(nameCols[1]);
			int rows = Integer.parseInt(value[0]);
			String[] cells = new String[rows * cols];
			// Copies at most rows*cols values; missing ones stay null and extra ones are dropped.
			System.arraycopy(value, 1, cells, 0, Math.min(cells.length, value.length - 1));
			mCells.put(nameCols[0], cells);
			mSizes.put(nameCols[0], new int[] { rows, cols });
		}
	}

	// 结果集行数
	public int GetCollectRow(String name) {
		int[] size = mSizes.get(name);
		return size == null ? 0 : size[0];
	}

	// 第 row 行第 col 列的值
	public String GetValue(String name, int row, int col) {
		// For 3 columns, row 2 col 1 reads cell 7; a name that was never parsed throws
		// NullPointerException.
		return mCells.get(name)[row * mSizes.get(name)[1] + col];
	}
}
