/*
 * Static settings and shared objects that other classes read and assign. GtApplication fills
 * mPubProperty and mainDb at startup, and the message service replaces tsxx after each poll.
 */
package com.welvotec.zyzdzs;

import android.content.Intent;

import com.welvotec.zyzdzs.utils.MainDb;
import com.welvotec.zyzdzs.utils.PubProperty;

public class Constant {
	public static PubProperty mPubProperty=null;
	public static String V_YHM="";//用户名
	public static String V_MM="";//密码
	/**
	 * In milliseconds, so 300000 is a five-minute wait between polls once logged in.
	 */
	public static int GetTime = 300000; //消息获取间隔时间
	public static String mUipsysIp="203.0.113.10";//统一门户地址
	public static String mUipsysPort="7001";//统一门户端口
	public static String mSpjkIp="203.0.113.10";//视频监控地址
	public static String mSpjkPort="55556";//视频监控端口
	public static String mDownUrl="http://pda.example/jsp/yzznzd/bbxf/downfile.jsp?type=ZYZDZS.apk";//安装包下载地址
	
	/**
	 * Replaced as a whole or set to null by each poll, so readers must allow for null.
	 */
	public static String[] tsxx=null; //提示消息
	public static MainDb mainDb=null;  //数据库
	public static Intent mService=null; //消息服务
	
}
