/*
 * Serves as the app's home menu: onCreate starts the push service, wires each tile to another
 * screen or to the query dialog, and either sends the user to login or starts the version check on
 * mThread. mThread posts its result to handler, which runs every UI step on the main thread: the
 * update prompt, the download progress dialog, error messages and the install intent. The download
 * runs on its own thread in startDownFile and reports back through the same handler, using message
 * codes. A scrolling notice list is built from Constant.tsxx in onStart and rebuilt whenever an
 * ACTION_GGMSG broadcast arrives.
 */
package com.welvotec.zyzdzs.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.bean.DzdxDb;
import com.welvotec.zyzdzs.messageservice;
import com.welvotec.zyzdzs.utils.FileHelper;
import com.welvotec.zyzdzs.utils.JsonResult;
import com.welvotec.zyzdzs.utils.SoapSend;
import com.welvotec.zyzdzs.utils.StaticFuncs;
import com.welvotec.zyzdzs.view.CustomDialog;
import com.welvotec.zyzdzs.view.MessageDialog;
import com.welvotec.zyzdzs.view.Sentence;
import com.welvotec.zyzdzs.view.VerticalScrollTextView;
import com.welvotec.zyzdzs.view.wheelview.NumericWheelAdapter;
import com.welvotec.zyzdzs.view.wheelview.OnWheelChangedListener;
import com.welvotec.zyzdzs.view.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The query_* fields are shared between the tile listeners, the spinner callbacks, the date picker
 * and the dialog's confirm button, so the last value any of them writes is what gets sent to
 * BarviewActivity.
 */
public class HomeActivity extends GtActivity {
		
	/**
	 * Year wheel indices are offsets from START_YEAR, so index 34 means 2024 and the wheel covers
	 * 111 years.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private Dialog dateDialog;

	private VerticalScrollTextView mScrollView = null;
	   
	private TextView   text_title=null;
	private ImageView  view_set  =null;  
	private ImageView  view_rwd  =null;   
	private ImageView  view_tzd  =null;
	private ImageView  view_spjk =null;
	private ImageView  view_gjsj =null;
	private ImageView  view_tbcx =null;
	private ImageView  view_fjcx =null;
	private ImageView  view_tdcx =null;
	private ImageView  view_quit =null;
	private TextView   text_date =null;
	
	/**
	 * Holds the picked date as yyyy-MM-dd; the confirm step sets it to an empty string when the
	 * day gap to today is zero.
	 */
	private String query_date="";
	private String query_cxlx="";
	private String query_yjzl="";
	private String query_cxbz="";

	private IntentFilter    intentFilter=null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
	 * this activity exists.
	 */
	private GgmsgBroadcastReceiver  ggmsgBroadcast = new GgmsgBroadcastReceiver ();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_home);
		boolean ismessagepush=true;
		if(ismessagepush)
		{
			// Kept in Constant so the quit tile can stop the same service later.
			Constant.mService = new Intent(this, messageservice.class);
			startService(Constant.mService);
		}
		
		text_title= (TextView   ) findViewById(R.id.home_title);
		mScrollView= (VerticalScrollTextView) findViewById(R.id.home_scrollview);
		view_set   = (ImageView) findViewById(R.id.home_set);
		view_rwd   = (ImageView) findViewById(R.id.home_rwd);
		view_tzd   = (ImageView) findViewById(R.id.home_tzd);
		view_spjk  = (ImageView) findViewById(R.id.home_spjk);
		view_gjsj  = (ImageView) findViewById(R.id.home_gjsj);
		view_tbcx  = (ImageView) findViewById(R.id.home_tbcx);
		view_fjcx  = (ImageView) findViewById(R.id.home_fjcx);
		view_tdcx  = (ImageView) findViewById(R.id.home_tdcx);
		view_quit  = (ImageView) findViewById(R.id.home_quit);
				
		// Scales the title with the screen, for example a 1080-pixel-wide screen gives size 27.
		text_title.setTextSize( StaticFuncs.getScreenWidth(this)/40);  
		
		mScrollView.updateUI();
		
		view_set.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(); 
				intent.setClass(HomeActivity.this, SetActivity.class);
				// Request code 101 is handled in onActivityResult, which may send the user back to
				// login or close this screen.
				startActivityForResult(intent, 101);
			}});
		
		view_rwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(); 
				intent.setClass(HomeActivity.this, RwdlistActivity.class);
				startActivity(intent); 				
			}});
		
		view_tzd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				// Before the list opens, DzdxDb rows are deleted by a yyyyMMdd date string that
				// StaticFuncs.getNoToday returns for an offset of -3.
				DzdxDb.deleteByGxrq(StaticFuncs.getNoToday("yyyyMMdd", -3L));
				
				Intent intent = new Intent(); 
				intent.setClass(HomeActivity.this, TzdlistActivity.class);
				startActivity(intent); 			
			}});
		
		view_spjk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(); 
				// V_JGBH carries the current SJBH system value, and V_FLAG is fixed at "1" from
				// this entry point.
				intent.putExtra("V_FLAG", "1");
				intent.putExtra("V_JGBH", Constant.mPubProperty.getSystem("SJBH"));
				intent.setClass(HomeActivity.this, SpjklistActivity.class);
				startActivity(intent); 					
			}});
		
		view_gjsj.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(); 
				intent.setClass(HomeActivity.this, GjsjlistActivity.class);
				startActivity(intent); 
			}});

		view_tbcx.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// The three query tiles share one dialog and differ only in query_cxbz: "1", "2"
				// or "4".
				query_cxbz="1";
				ShowQueryDialog();
			}});
		
		view_fjcx.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				query_cxbz="2";
				ShowQueryDialog();
			}});

		view_tdcx.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				query_cxbz="4";
				ShowQueryDialog();
			}});

		view_quit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				
				// The service is only stopped when onCreate stored an intent for it in
				// Constant.mService.
				if(Constant.mService!=null)
				{
					Log.d("SYSMSG", "关闭服务。");
					stopService(Constant.mService);
				}
				
				finish();
			}});
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GGMSG");
		registerReceiver(ggmsgBroadcast, intentFilter);
		
		// When not logged in, login is launched with request code 100 and the version check is not
		// started from this path.
		if(!Constant.mPubProperty.getSystem("LOGINED").equals("TRUE"))
		{
			Intent intent = new Intent(); 
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, 100);
		}
		else
		{
			mThread.start();
		}
	}
	
	/**
	 * A Thread object can only be started once, and onCreate starts it only on the logged-in
	 * branch.
	 */
	Thread mThread = new Thread()   
	{  
	      @Override     
	      public void run()
	      {		
	        	// Sends the installed version string to getBbh; the reply is only acted on when
	        	// success equals "success", otherwise nothing is shown.
	        	String[] logininfo={
	        			StaticFuncs.getSystemVersion(HomeActivity.this)};		
				JsonResult rest=SoapSend.send("LoginService", "getBbh", logininfo);		
		    	if(rest!=null&&rest.success.equals("success")){
		    		Message message= new Message();
					message.what =1;
					message.obj=rest;
		      		handler.sendMessage(message);
		    	} 	
				
	      }  
	 }; 
	 
	 /**
	  * Message codes: 1 update prompt, 2 show progress, 3 no network, 4 no storage, 5 not enough
	  * space, 6 progress percent, 0 install the download, 10 download failed.
	  */
	 Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MessageDialog messageDialog=new MessageDialog(HomeActivity.this);
			if(msg.what==1){
				JsonResult rest = (JsonResult)msg.obj;
				// At most the first three characters of the release string are parsed, for example
				// "4.4.2" becomes 4.4 and "15" becomes 15.
				String release=String.valueOf(Build.VERSION.RELEASE);
				float fv=Float.valueOf(release.substring(0,Math.min(3,release.length())).trim());		
				// C_GXBZ "0" makes the update optional; any other value means the only
				// alternatives are quitting or updating.
				final String IsUpdate=rest.content.get(0).get("C_GXBZ");			
				// The server marks line breaks in V_GXRN with "@@", which are turned into newlines
				// for the dialog text.
				String str="版本"+rest.content.get(0).get("V_BBH")+"更新说明:\n"+rest.content.get(0).get("V_GXRN").replace("@@", "\n");				
				String qrgx=null;					
				if(IsUpdate.equals("0")){
					qrgx="暂不更新";				
				}else{
					qrgx="退出";		
				}	
				Dialog dialog = new CustomDialog.Builder(HomeActivity.this)
				.setTitle("更新提示")
				.setMessage(str)
				.setPositiveButton(qrgx, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {		
						if(IsUpdate.equals("0")){
							dialog.dismiss();						
						}else{
							dialog.dismiss();
							HomeActivity.this.finish();
							// Declining a required update finishes this screen, asks
							// ActivityManager to restart the package and ends the process with
							// System.exit.
							ActivityManager am = (ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);
							am.restartPackage(HomeActivity.this.getPackageName());
							System.exit(0);
						}
											
						
					}
				})
				.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadYtAPK();						
					}
				})
				.create();	
				// On 4.0 and later a touch outside the prompt no longer closes it, so one of the
				// two buttons has to be pressed.
				if(fv>=4.)
					dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}else if(msg.what==2){
				// Message 2 arrives 500 ms after the download starts and only reopens the dialog
				// if it was closed in between.
				if (!mUpdateProgressDialog.isShowing()) {
					mUpdateProgressDialog.show();
				}
			}else if(msg.what==3){
				dismissDownloadDialog();
				messageDialog.Show("网络未连接，请检查网络设置");
			}else if(msg.what==4){
				dismissDownloadDialog();
				messageDialog.Show("未检测到SD卡，请插入SD卡之后再进行下载");
			}else if(msg.what==5){
				dismissDownloadDialog();
				messageDialog.Show("SD卡空间不足");
			}else if(msg.what==6){
				// msg.obj carries the whole-number percent computed in the download loop.
				int i=(Integer) msg.obj;
				mUpdateProgressDialog.setMessage("正在下载安装包。。。");
				mUpdateProgressDialog.setProgress(i);
			}else if(msg.what==0){
				dismissDownloadDialog();
				// Opens the package installer on the downloaded apk under the system path.
				Intent intent = new Intent("android.intent.action.VIEW");
				File newVerFile=new File(FileHelper.getSystemPath(HomeActivity.this),"ZYZDZS.apk");
				Log.d("KKK", "newVersionFile="+newVerFile.getAbsolutePath());
				intent.setDataAndType(Uri.fromFile(newVerFile), "application/vnd.android.package-archive");				
				HomeActivity.this.startActivity(intent);
			}else if(msg.what==10){
				dismissDownloadDialog();
				messageDialog.Show("文件下载失败，请重新下载");
			}
		}		
	}; 

	
	/**
	 * Created anew by downloadYtAPK on each download; dismissDownloadDialog assumes it is not
	 * null.
	 */
	private ProgressDialog mUpdateProgressDialog=null;
	private void dismissDownloadDialog() {
		// Removing pending code 2 keeps the delayed show from reopening the dialog after an error
		// or a finished download.
		handler.removeMessages(2);
		if (mUpdateProgressDialog.isShowing()) {
			mUpdateProgressDialog.dismiss();
		}
	}
	
	/**
	 * Reuses the handler's release parse so that on 4.0 and later the progress dialog cannot be
	 * cancelled by touch or the back key.
	 */
	private void downloadYtAPK() {
		String release=String.valueOf(Build.VERSION.RELEASE);
		float fv=Float.valueOf(release.substring(0,Math.min(3,release.length())).trim());
		mUpdateProgressDialog = new ProgressDialog(this);
		mUpdateProgressDialog.setMessage("正在下载安装包。。。");
		mUpdateProgressDialog.setIndeterminate(false);
		if(fv>=4.) {
		   mUpdateProgressDialog.setCanceledOnTouchOutside(false);
		    mUpdateProgressDialog.setCancelable(false);
		}
		mUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	
		mUpdateProgressDialog.setMax(100);
		mUpdateProgressDialog.setProgress(0);
		
		mUpdateProgressDialog.show();
		// Shows the dialog right away and again through code 2 after 500 ms, then starts the
		// background download.
		handler.sendEmptyMessageDelayed(2, 500);
		startDownFile();
	}
	

	private void startDownFile() {
		new Thread() {
			public void run() {
				// Each check fails fast with its own message: no network gives code 3, no SD or
				// internal card gives code 4.
				if (!StaticFuncs.networkAvailable(HomeActivity.this)){
					handler.sendEmptyMessage(3);
				} else {
					if(!FileHelper.existSDCard()&&!FileHelper.existInCard()){
						handler.sendEmptyMessage(4);
					}else{
						File sysDir= new File(FileHelper.getSystemPath(HomeActivity.this));
						StatFs statFs = new  StatFs(sysDir.getPath());

						long blockSize = statFs.getBlockSize();
						long freeBlocks = statFs.getAvailableBlocks();
						// Free bytes on the target folder, for example 1000 available blocks of
						// 4096 bytes give 4,096,000.
						long sdSize = freeBlocks * blockSize;
						File file = new File(FileHelper.getSystemPath(HomeActivity.this)+"ZTZDZS.apk"+".temp");
						HttpURLConnection conn = null;
						InputStream input = null;
						FileOutputStream output = null;
						int fileSize;
						try {
							// A leftover temp file from an earlier attempt is removed so the
							// download starts from an empty file.
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
							String path=Constant.mDownUrl;
							URL url = new URL(path);
							conn = (HttpURLConnection) url.openConnection();
							// Asking for identity encoding keeps the server from compressing the
							// body, so getContentLength matches the bytes actually read.
							conn.setRequestProperty("Accept-Encoding", "identity");
							conn.setReadTimeout(10 * 1000);
							fileSize = conn.getContentLength();

							// A file at least as large as the free space is not downloaded at all;
							// code 5 is sent and the temp file stays empty.
							if (fileSize >= sdSize) {
								if (output != null) {
									output.flush();
									output.close();
								}
								if (input != null) {
									input.close();
								}
								if (conn != null) {
									conn.disconnect();
								}
								handler.sendEmptyMessage(5);
							} else {
								input = conn.getInputStream();
								output = new FileOutputStream(file, false);
								int temp = 0;
								int downcount=0;
								byte b[] = new byte[1024];
								// Writes each 1 KB chunk as it arrives and posts a progress
								// message per chunk.
								while ((temp = input.read(b)) != -1) {
									output.write(b, 0, temp);
									downcount += temp;
									Message msg = new Message();
									msg.what=6;
									// Float division avoids integer truncation to zero, for
									// example 51200 of 204800 bytes gives 25.
									int downint= (int) ((float) downcount / fileSize*100);
									msg.obj=downint;
									handler.sendMessage(msg);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							try {
								if (output != null) {
									output.flush();
									output.close();
								}
								if (input != null) {
									input.close();
								}
								if (conn != null) {
									conn.disconnect();
								}
							} catch (IOException e1) {
							}
							if (file.exists()) {
								file.delete();
							}
							// On any I/O error the partial temp file is removed and code 10 sent;
							// the return skips the size check below.
							handler.sendEmptyMessage(10);
							return;
						} finally{
							try {
								if (output != null) {
									output.flush();
									output.close();
								}
								if (input != null) {
									input.close();
								}
								if (conn != null) {
									conn.disconnect();
								}
							} catch (IOException e1) {
							}
						}
						// the temp file only replaces the apk when its size matches the announced length
						if(fileSize>0&&fileSize==file.length()){
							File fileNew=new File(FileHelper.getSystemPath(HomeActivity.this)+"ZYZDZS.apk");
							if (fileNew.exists()) {
								fileNew.delete();
							}
							file.renameTo(fileNew);
							if(file.exists()){
								file.delete();
							}
							// The renamed apk is only offered for install when its signatures
							// match the running app; otherwise it is deleted and code 10 sent.
							if (isSignedLikeThisApp(fileNew)) {
								handler.sendEmptyMessage(0);
							} else {
								if (fileNew.exists()) {
									fileNew.delete();
								}
								handler.sendEmptyMessage(10);
							}
						}else{
							if (file.exists()) {
								file.delete();
							}
							handler.sendEmptyMessage(10);
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Returns true only when the archive reports the same package name as this app and both
	 * signature arrays are non-empty and hold the same entries in either direction; any exception
	 * yields false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			List<Signature> expected = Arrays.asList(installed.signatures);
			List<Signature> actual = Arrays.asList(archive.signatures);
			// Checking containment both ways treats the two arrays as equal sets, so an extra
			// signature on either side fails the match.
			return expected.containsAll(actual) && actual.containsAll(expected);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 comes from LoginActivity and code 101 from SetActivity.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK){
				finish();
			}
			break;
		case 101:
			// After settings return OK, login is reopened if the LOGINED flag is no longer "TRUE";
			// result 102 closes the home screen.
			if (resultCode == RESULT_OK){
				if(!Constant.mPubProperty.getSystem("LOGINED").equals("TRUE"))
				{
					Intent intent = new Intent(); 
					intent.setClass(this, LoginActivity.class);
					startActivityForResult(intent, 100);
				}				
			}
			else if (resultCode == 102)
			{
				finish();
			}
			break;
		}
	}

	   	
	private void ShowQueryDialog()
	{		
		// Each call inflates a fresh dialog and repoints text_date at its date field, which the
		// date picker then writes into.
		View DialogView = LayoutInflater.from(this).inflate(R.layout.layout_query, null);
		Spinner spinner_cxlx = (Spinner) DialogView.findViewById(R.id.query_spinner);
		Spinner spinner_yjzl = (Spinner) DialogView.findViewById(R.id.query_yjzl);
		text_date   =(TextView) DialogView.findViewById(R.id.query_date);
		
		// The field starts on today's date, while query_date is cleared until the confirm step
		// reads the field.
		text_date.setText(StaticFuncs.getDateTime("yyyy-MM-dd"));
		query_date="";		
		
		text_date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDateTimePicker();
			}});
		
		String[] string_cxlx = { "1.全网","2.邮政","3.速递"};
		ArrayAdapter<String> adapter_cxlx = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, string_cxlx);
		adapter_cxlx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_cxlx.setAdapter(adapter_cxlx);
		spinner_cxlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 sends an empty filter; the others send position minus one, so "2.邮政"
				// gives "0" and "3.速递" gives "1".
				if (position == 0)
				{
					query_cxlx = "";
				} else
				{
					query_cxlx = String.valueOf(position-1);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				query_cxlx = "";
			}
		});	
		
		String[] string_yjzl = { "1.全部类型","2.快递包裹","3.标准特快"};
		ArrayAdapter<String> adapter_yjzl = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, string_yjzl);
		adapter_yjzl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_yjzl.setAdapter(adapter_yjzl);
		spinner_yjzl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Choices map to a comma-separated list of quoted codes, or to an empty string for
				// the first entry.
				if (position == 0)
				{
					query_yjzl = "";
				} else if(position == 1){
					query_yjzl = "'013','021','0a2','003'";
				} else if(position == 2){
					query_yjzl = "'012'";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				// With nothing selected the filter falls back to the same code list as position 1.
				query_yjzl = "'013','021','0a2','003'";
			}
		});	
		
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("查询内容选择")
				.setView(DialogView)
				.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{		
						MessageDialog Msg = new MessageDialog(HomeActivity.this);
						try
						{			
							// the private mShowing flag decides whether the dialog stays open after the click
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							
							query_date=text_date.getText().toString();
							if(query_date.equals("请选择查询日期"))
							{
								Msg.Show("查询日期不能为空。");
								// Setting the flag to false before returning leaves the query
								// dialog open so the user can correct the date.
								field.setAccessible(true);
								field.set(dialog, false);
								return;
							}
							
							// A positive day gap from today to the chosen date is rejected with an
							// error dialog.
							if (StaticFuncs.getDayGapCount("yyyy-MM-dd"
									, StaticFuncs.getDateTime("yyyy-MM-dd")
									, query_date) > 0)
							{
								Msg.ShowErrDialog("查询日期不能超过今天。");
								field.setAccessible(true);
				                field.set(dialog, false);
								return;
							}							
							
							// A gap of zero sends the date as an empty string.
							if (StaticFuncs.getDayGapCount("yyyy-MM-dd"
									, StaticFuncs.getDateTime("yyyy-MM-dd")												
									, query_date) == 0)
							{
								query_date="";
							}							
				
							// The flag is restored to true so the dismiss that follows actually
							// closes the dialog.
							field.setAccessible(true);
			                field.set(dialog, true);
							
							dialog.dismiss();
							
							Intent intent = new Intent();
							intent.putExtra("C_CXBZ", query_cxbz);
							intent.putExtra("V_SJBH", Constant.mPubProperty.getSystem("SJBH"));
							intent.putExtra("C_YL"  , query_cxlx);
							intent.putExtra("V_YJZLDM", query_yjzl);
							intent.putExtra("D_TJRQ", query_date);
							// N_DISNUM is sent as the fixed string "31" together with the filters
							// gathered above.
							intent.putExtra("N_DISNUM", "31");
							intent.setClass(HomeActivity.this, BarviewActivity.class);
							startActivity(intent); 
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// The cancel button restores the flag as well, in case an earlier
							// rejected confirm left it false.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
			                field.set(dialog, true);
							dialog.dismiss();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}						
					}
				}).create();
		dlg.show();
	}
	
	private void showDateTimePicker()
	{
		// Calendar.MONTH is zero-based, so month matches the month wheel index and month + 1 is
		// the calendar month.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		// Month lists are compared as strings, so the month number is turned into a string before
		// each lookup.
		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] months_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		dateDialog = new Dialog(this);
		dateDialog.setTitle("请选择查询日期");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_time, null);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		// Positions the wheel at the current year, for example 2024 - 1990 = 34.
		wv_year.setCurrentItem(year - START_YEAR);

		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// Picks the day count for the current month: 31, 30, or for February 29 in leap years and
		// 28 otherwise, for example 2000 gives 29 and 2100 gives 28.
		if (list_big.contains(String.valueOf(month + 1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1)))
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else
		{
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		// Changing the year only matters for February, but the day adapter is rebuilt for every
		// month so the count always follows the current wheels.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener()
		{
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{				
				int year_num = newValue + START_YEAR;
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else
				{
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// Same day-count rule, driven by the new month index plus one and the year wheel's current
		// value.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener()
		{
			
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				int month_num = newValue + 1;
				if (list_big.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num)))
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else
				{
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// Wheel text is a twentieth of the screen width, for example 54 on a 1080-pixel screen.
		int textSize = StaticFuncs.getScreenWidth(this.getApplicationContext())/20;
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
		btn_sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Pads month and day to two digits, so index 2 and 4 in 2024 give "2024-03-05",
				// the same yyyy-MM-dd form the query dialog checks.
				DecimalFormat decimal = new DecimalFormat("00");
				Log.d("KKKK", (wv_year.getCurrentItem() + START_YEAR) + "-"
						+ decimal.format(wv_month.getCurrentItem() + 1) + "-"
						+ decimal.format(wv_day.getCurrentItem() + 1));
				text_date.setText((wv_year.getCurrentItem() + START_YEAR) + "-"
						+ decimal.format(wv_month.getCurrentItem() + 1) + "-"
						+ decimal.format(wv_day.getCurrentItem() + 1));
				query_date=(wv_year.getCurrentItem() + START_YEAR) + "-"
						+ decimal.format(wv_month.getCurrentItem() + 1) + "-"
						+ decimal.format(wv_day.getCurrentItem() + 1);
				dateDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dateDialog.dismiss();
			}
		});
		dateDialog.setContentView(view);
		dateDialog.show();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Rebuilds the notice list from the last broadcast data each time the screen becomes
		// visible, so it is current after returning from other screens.
		if(Constant.tsxx!=null && Constant.tsxx.length>0)
		{
			Sentence sen;
			ArrayList<Sentence> lst  = new ArrayList<Sentence>();
			
			for (int i = 0; i < Constant.tsxx.length; i++) {
				// Lines containing "预警" use the text_cocle color, lines containing "告警" are red,
				// and all others are black; each is prefixed with its position, such as "1.".
				if (Constant.tsxx[i].indexOf("预警") != -1) {
					sen = new Sentence(i,
							String.valueOf((i + 1) + "." + Constant.tsxx[i]),
							getResources().getColor(R.color.text_cocle));
					lst.add(i, sen);
				} else if (Constant.tsxx[i].indexOf("告警") != -1) {
					sen = new Sentence(i,
							String.valueOf((i + 1) + "." + Constant.tsxx[i]),
							Color.RED);
					lst.add(i, sen);
				} else {
					sen = new Sentence(i,
							String.valueOf((i + 1) + "." + Constant.tsxx[i]),
							Color.BLACK);
					lst.add(i, sen);
				}
			}
			
			mScrollView.setList(lst);
		}
		else
		{
			mScrollView.setList(null);
		}
		
		String noticeId =getIntent().getStringExtra("Test"); 
		if(noticeId!=null){
			Log.d("SYSMSG", "进入HOME界面，获得参数："+noticeId);
			if(noticeId.equals("1")){
				Intent intent = new Intent(); 
				intent.setClass(this, RwdlistActivity.class);
				startActivity(intent); 
			}
			else if(noticeId.equals("2")){
				Intent intent = new Intent(); 
				intent.setClass(this, TzdlistActivity.class);
				startActivity(intent); 	
			}
			// Overwriting the extra with "3" keeps later onStart calls from opening the same list
			// again.
			getIntent().putExtra("Test", "3");
		}		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(ggmsgBroadcast);
	}
	
	/**
	 * Copies the broadcast's GGMSG_DATA array into Constant.tsxx and rebuilds the scrolling list
	 * with the same coloring rules as onStart.
	 */
	public class GgmsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("SYSMSG", "进入广播接收，获得Action："+intent.getAction());
			if (intent.getAction().equals("ACTION_GGMSG")) 
			{
				Bundle extras = intent.getExtras();				
				if(extras!=null)
				{
					String[] tsxx=extras.getStringArray("GGMSG_DATA");
					// Stored even when null, so the next onStart also clears the list.
					Constant.tsxx=tsxx;
					if(tsxx!=null)
					{
						Sentence sen;
						ArrayList<Sentence> lst  = new ArrayList<Sentence>();
						
						for (int i = 0; i < tsxx.length; i++) {
							if (tsxx[i].indexOf("预警") != -1) {
								sen = new Sentence(i,
										String.valueOf((i + 1) + "." + tsxx[i]),
										getResources().getColor(R.color.text_cocle));
								lst.add(i, sen);
							} else if (tsxx[i].indexOf("告警") != -1) {
								sen = new Sentence(i,
										String.valueOf((i + 1) + "." + tsxx[i]),
										Color.RED);
								lst.add(i, sen);
							} else {
								sen = new Sentence(i,
										String.valueOf((i + 1) + "." + tsxx[i]),
										Color.BLACK);
								lst.add(i, sen);
							}
						}
						mScrollView.setList(lst);
					}
					else
					{
						mScrollView.setList(null);
					}
					
				}
			}

		}

	}

}
