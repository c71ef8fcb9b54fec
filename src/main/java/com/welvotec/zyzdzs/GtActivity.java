/*
 * Base activity that turns on StrictMode checks on newer platform releases and runs a subclass
 * task off the UI thread behind a loading dialog. showDialog shows the dialog and runs
 * doTimeMethod on a new thread. That thread then posts to mHandler, which calls doReturnMethod on
 * the main thread and dismisses the dialog.
 */
package com.welvotec.zyzdzs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.welvotec.zyzdzs.view.mProgressDialog;

import java.util.LinkedList;
import java.util.List;

/*
 * 所有activity的基础类
 * 提供了后台任务加载对话框及其他通用的东西
 */
@SuppressLint("NewApi")
public class GtActivity extends Activity {
	
	/** 所有激活的activity的列表*/
    @SuppressWarnings("unused")
	private static List<Activity> activityList = new LinkedList<Activity>();
    
    private Dialog mpDialog=null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String release=String.valueOf(Build.VERSION.RELEASE);
		// 只取版本号的前三位（如 "4.4"），版本号较短时取全部
		float fv=Float.valueOf(release.substring(0,Math.min(3,release.length())).trim());
		// For example, "4.4.2" is cut to "4.4" and turns the policies on, while "2.3.7" gives 2.3
		// and leaves them off.
		if(fv>2.3){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			        .detectDiskReads()
			        .detectDiskWrites()
			        .detectNetwork()
			        .penaltyLog()
			        .build());
			// penaltyDeath ends the process when a leaked SQLite object is found, instead of only
			// logging it.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			        .detectLeakedSqlLiteObjects()
			        .penaltyLog()
			        .penaltyDeath()
			        .build());
		}
	}
	
	/**
	 * doTimeMethod runs on the worker thread, so it must not touch views; doReturnMethod runs
	 * later on the main thread.
	 */
	protected void doTimeMethod(){}
	protected void doReturnMethod(){}
	
	protected void showDialog(String title, String msg) {
		mpDialog = mProgressDialog.createLoadingDialog(this, msg);
		mpDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				doTimeMethod();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * Built with the creating thread's looper, so handleMessage runs on the main thread.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
           doReturnMethod();
		   if(mpDialog!=null)mpDialog.dismiss();
		}
	};
}
