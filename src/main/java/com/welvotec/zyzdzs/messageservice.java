/*
 * Background service that polls three SOAP calls on a worker thread while the user is logged in.
 * It turns the results into a broadcast, local database rows and status-bar notifications. The
 * worker loop checks the LOGINED property, calls getservermessage, then sleeps for
 * Constant.GetTime, and while logged out it checks again every five seconds. getservermessage
 * posts to mHandler on the main thread: what 10002 broadcasts the latest prompt texts, and what
 * 10001 shows a notification whose id, 1 or 2, selects the task-order or custom-SMS wording. The
 * prompt array is shared through both the tsxx field and Constant.tsxx.
 */
package com.welvotec.zyzdzs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.bean.DzdxDb;
import com.welvotec.zyzdzs.bean.RwdDB;
import com.welvotec.zyzdzs.utils.JsonResult;
import com.welvotec.zyzdzs.utils.SoapSend;
import com.welvotec.zyzdzs.utils.StaticFuncs;

import java.util.ArrayList;
import java.util.HashMap;

public class messageservice extends Service {
	
	private messagethread messagethread=null;
	private String[] tsxx=null;
	private String time="";
	private int size = 0;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Repeated start requests arrive here, and the null check keeps a single polling thread.
		if (messagethread==null) {
			Log.d("SYSMSG","开启获取消息推送线程。");
			messagethread = new messagethread();
			messagethread.mIsrunning=true;
			messagethread.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		Log.d("SYSMSG","开启服务。");
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {

		Log.d("SYSMSG","开启获取消息推送线程。");
		// Clearing the flag ends the loop after the current pass. interrupt cuts a sleep short,
		// and because its InterruptedException is caught inside the loop, the loop then sees the
		// cleared flag.
		messagethread.mIsrunning=false;
		messagethread.interrupt();
		messagethread=null;
		super.onDestroy();
	}
	
	
	class messagethread extends Thread {
		
		public boolean mIsrunning=true;
		@Override
		public void run() {
			
			while (mIsrunning) {
				try {
					// Only the exact value "TRUE" counts as logged in; any other value takes the
					// five-second path.
					if (Constant.mPubProperty.getSystem("LOGINED").equals("TRUE")) {
						Log.d("SYSMSG","已登录，开始获取推送信息。");
						getservermessage();
						// The sleep follows a full poll, so the interval runs from the end of one
						// poll to the start of the next.
						Thread.sleep(Constant.GetTime);
					}else{
						Thread.sleep(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("SYSMSG","获取推送消息成功。");
			switch (msg.what) {
			case 10001:
				// obj holds the id set in getservermessage (1 for task orders, 2 for custom SMS)
				// and arg1 holds the row count.
				int id = (Integer)msg.obj;
				
				String title="";
				String message="";
				
				 if(id==1){ 
					 title="任务单信息";
					 message="您有"+msg.arg1+"条任务单待处理，请及时查看。";
					 // Showing one kind cancels the other kind's notification, so only the most
					 // recent of the two stays in the status bar.
					 removeNotification(2);
				} else if (id==2) {
					title="定制短信信息";
					message="您有"+msg.arg1+"条定制短信未查看，请及时查看。";
					removeNotification(1);
				}
														
				NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(getApplicationContext())
				        .setSmallIcon(R.drawable.titellogo)
				        .setWhen(System.currentTimeMillis())
				        .setContentTitle(title)
				        .setContentText(message)
				        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(getApplicationContext(), HomeActivity.class);
				resultIntent.putExtra("Test", String.valueOf(id));
				// NEW_TASK is needed because the start comes from a service context; CLEAR_TOP
				// brings back an existing HomeActivity instead of stacking another one.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// Request code 0 is shared, and FLAG_UPDATE_CURRENT overwrites the extras of the
				// existing PendingIntent, so the id from the latest notification is the one
				// delivered.
				PendingIntent resultPendingIntent =
				        PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				mBuilder.setAutoCancel(true);
				
				NotificationManager mNotificationManager =
				    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = mBuilder.build();
				// Notifying again with the same id replaces the earlier notification of that kind
				// instead of adding a second one.
				mNotificationManager.notify(id, notification);
				break;
				
			case 10002:
				Intent intentmsg=new Intent();
				intentmsg.setAction("ACTION_GGMSG");
				// After a failed poll the array is null, and receivers get that null.
				intentmsg.putExtra("GGMSG_DATA", tsxx);
				sendBroadcast(intentmsg);
				break;
			}
		}
	};

	/**
	 * 获得服务器最新数据
	 * @return
	 */
	public boolean getservermessage() {
		
		// Runs on the polling thread and makes three calls in order: prompts, task orders, custom
		// SMS. Each later call runs even if an earlier one failed, and the method returns true in
		// every case.
		JsonResult json=null;
		//EA消息
		json= SoapSend.send("TsxxService", "queryTsxx", 
				new String[]{				
				Constant.mPubProperty.getSystem("SJBH"),
				"",
				Constant.mPubProperty.getSystem("DSJBH"),
				"",
				""
		});
		if (json != null && json.success.equals("success")) {//数据接收成功
			
			tsxx = new String[json.content.size()];
			for (int i = 0; i < json.content.size(); i++) {
				String tip="";
				// Flag 1 adds a warning prefix, flag 2 an alarm prefix, and any other value none;
				// e.g. flag 2 with text X gives "【告警】-X".
				if(json.content.get(i).get("C_YJGJBZ").equals("1")){
					tip="【预警】";
				}else if(json.content.get(i).get("C_YJGJBZ").equals("2")){
					tip="【告警】";
				}
				tsxx[i] = tip+"-"+json.content.get(i).get("V_XXNR");
			}
			Constant.tsxx=tsxx;
			time = json.freshSec;
			mHandler.sendEmptyMessage(10002);
			
		}else{
			// On failure the shared prompts are cleared and the broadcast is still sent.
			tsxx=null;
			Constant.tsxx=null;
			mHandler.sendEmptyMessage(10002);
		}
		
		Log.d("KKKK", "111111111");
		//SA消息
		json= SoapSend.send("RwdService", "queryRwd", new String[]{"",
				Constant.mPubProperty.getSystem("YGGH"),
				Constant.mPubProperty.getSystem("SSJGBH"),
				Constant.mPubProperty.getSystem("JGJB")
		});
		if (json != null && json.success.equals("success")) {//数据接收成功
			
			// The table is replaced rather than merged, so a successful empty result leaves it
			// empty, and the notification still shows a count of 0.
			RwdDB.deleteAll();//删除原来的表里面的数据
			
			for (int i = 0; i < json.content.size(); i++) {
				//设置数据库的字段为网络上的对应的字段
				HashMap<String, String> map = json.content.get(i);
				RwdDB.save(map.get("D_TJRQ"), map.get("C_LB"), map.get("C_YJGJBZ"), map.get("V_BJXM"), map.get("V_XXNR"), map.get("V_RWDSJ"), map.get("V_RWDNR"), map.get("V_PKID"));
			}
			
			size=json.content.size();
			Message msg=new Message();
			msg.what=10001;
			msg.obj=1;
			msg.arg1=size;
			mHandler.sendMessage(msg);
		}
		
		//DX消息
		/*
		 * 手机号码转变
		 */
		String V_SJHM = Constant.mPubProperty.getSystem("SJHM");
		// Quotes each number: "13,14" becomes "'13','14'", a single "13" becomes "'13'", and an
		// empty value stays empty. An empty piece, such as one after a trailing comma, becomes ''.
		if (V_SJHM.indexOf(",") != -1) {
			ArrayList<String> SJHM = new ArrayList<String>();
			while (true) {
				int flag = V_SJHM.indexOf(",");
				if (flag == -1) {
					SJHM.add(V_SJHM);
					break;
				} else {
					String sub = V_SJHM.substring(0, flag);
					SJHM.add(sub);
					
					sub = V_SJHM.substring(flag+1, V_SJHM.length());
					V_SJHM = sub;
				}	
			}
			
			V_SJHM = "";
			for (int i = 0; i < SJHM.size(); i++) {
				//添加多手机之间的逗号分隔
				if (i > 0) {
					V_SJHM = V_SJHM + ",";
				}
				V_SJHM = V_SJHM + "'" + SJHM.get(i) + "'";
			}
		} else {
			if(V_SJHM.length() > 0) {
				V_SJHM = "'" + V_SJHM + "'";
			}
		}
		

		
		String V_DXGXRQ=Constant.mPubProperty.getSystem("D_DXGXRQ");
		// With no stored sync time, the query starts from today's date.
		if(V_DXGXRQ.length()==0){
			V_DXGXRQ=StaticFuncs.getDateTime("yyyy-MM-dd");
		}
		
		json= SoapSend.send("DzdxService", "Dzdx", new String[]{				
				Constant.mPubProperty.getSystem("YGGH"),
				V_SJHM,
				V_DXGXRQ
		});
		if (json != null && json.success.equals("success")) {//数据接收成功
			for (int i = 0; i < json.content.size(); i++) {
				
				String str = json.content.get(i).get("D_FSSJ");
				
				DzdxDb.save(
						json.content.get(i).get("V_SJH"),
						json.content.get(i).get("V_DXNR"),
						"【定制短信】-"+str+",手机："+json.content.get(i).get("V_SJH")
						);
			}

			size=json.content.size();
			// Saved only after a successful fetch, with seconds, so the next poll sends this time
			// instead of today's date. After a failure the old value is sent again.
			Constant.mPubProperty.setSystem("D_DXGXRQ", StaticFuncs.getDateTime("yyyy-MM-dd HH:mm:ss"));
			Message msg=new Message();
			msg.what=10001;
			msg.obj=2;	
			msg.arg1=size;
			mHandler.sendMessage(msg);
			
		}
		return true;
	}
	
	
	/**
	 * Uses the same ids passed to notify, 1 or 2.
	 */
	public void removeNotification(int notificationId) {
		NotificationManager mNotificationManager =
			    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}

}
