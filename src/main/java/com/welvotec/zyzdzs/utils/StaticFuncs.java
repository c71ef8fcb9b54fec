/*
 * Stateless helpers that read the app's own package version, screen width and network state
 * through a Context. They also format or compare dates using SimpleDateFormat patterns that the
 * caller supplies.
 */
package com.welvotec.zyzdzs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用静态方法：版本、屏幕、日期、网络
 */
public class StaticFuncs {

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	// 版本名称（versionName）
	public static String getSystemVersion(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package gives an empty name instead of an
			// exception.
			return "";
		}
	}

	// 版本号（versionCode）
	public static int getSystemVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 1 when the lookup fails.
			return 1;
		}
	}

	// 屏幕宽度（像素）
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 当前时间按格式输出
	public static String getDateTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	// 今天加 days 天（-3 为三天前）按格式输出
	public static String getNoToday(String pattern, long days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries into month and year as needed, so negative or large day counts
		// cross month ends correctly.
		c.add(Calendar.DATE, (int) days);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	// 从 from 到 to 相隔的整天数，to 较晚时为正
	public static long getDayGapCount(String pattern, String from, String to) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		long ms = format.parse(to).getTime() - format.parse(from).getTime();
		// Dividing by a day's milliseconds and rounding absorbs a one-hour daylight-saving shift:
		// a 23-hour gap is 0.958 and rounds to 1.
		return Math.round(ms / 86400000.0);
	}

	// 网络是否已连接
	public static boolean networkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 空值（null 或空串）时返回默认值
	public static String DecodeNull(String value, String def) {
		return value == null || value.length() == 0 ? def : value;
	}
}
