/*
 * Plays a camera stream from the Url extra in a CustomVideoView and keeps a status line updated
 * with connecting, playing, error, end and stall messages. Once the view reports play, a runnable
 * polls the playback position every second through the handler while isplay stays true. Back, from
 * the title button or the key, pauses and drops the view and calls showDialog. doTimeMethod then
 * sets isclose and sends a stoplive UDP message naming the camera id in Vch, and doReturnMethod
 * finishes. isclose keeps a later back press from repeating the teardown.
 */
package com.welvotec.zyzdzs.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;

import com.welvotec.zyzdzs.Constant;
import com.welvotec.zyzdzs.GtActivity;
import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.utils.UdpSocketUtil;
import com.welvotec.zyzdzs.view.CustomVideoView;

public class RtspActivity extends GtActivity{
	private ImageButton button_back = null;
	private CustomVideoView vv;
	private String Url;
	private String Title;
	private String Vch;
	private Uri videoUri;
	private TextView player_msg;
	/**
	 * Set by the play listener and cleared on pause or back; the poll runnable stops rescheduling
	 * itself as soon as it reads false.
	 */
	private boolean isplay;
	/**
	 * Position seen at the previous poll; because it starts at 0, a stream still at position 0 on
	 * its first poll counts as stalled.
	 */
	private int old_duration = 0;
	/**
	 * Becomes true once the stop message is being sent; after that, back presses skip the
	 * teardown.
	 */
	private boolean isclose = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_viewvideo);
		button_back = (ImageButton) findViewById(R.id.video_titlebar_button_left);
		player_msg = (TextView) findViewById(R.id.video_message);
		player_msg.setText("正在尝试连接摄像头,请稍候...");
		vv = (CustomVideoView) findViewById(R.id.VideoView);
		Bundle data = this.getIntent().getExtras();// 取出传递过来的值
		Url = data.getString("Url");
		Title = data.getString("Title");
		// Camera id, placed into the stop message that doTimeMethod sends.
		Vch = data.getString("V_SXTID");
		videoUri = Uri.parse(Url);
		MediaController controller = new MediaController(this);
		vv.setMediaController(controller);
		vv.setVideoURI(videoUri);
		vv.start();
		vv.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
			@Override
			public void onPlay() {
				Log.d("CustomVideoView", "on play");
				player_msg.setText(Title);
				player_msg.setVisibility(View.VISIBLE);
				isplay = true;
				// Starts the one-second position poll, which reposts itself while isplay stays
				// true.
				handler.postDelayed(runnable, 1000);
			}

			@Override
			public void onPause() {
				Log.d("CustomVideoView", "on pause");
				isplay = false;
			}
		});
		
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				player_msg.setText("视频播放发生错误，请重试。");
				// Returning true marks the error handled, so the completion listener does not run
				// afterwards and overwrite this text.
				return true;
			}
		});
		
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				player_msg.setText("视频播放结束。");
			}
		});

		button_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isclose is set by doTimeMethod, so a press after the stop message has started
				// does nothing.
				if(!isclose){
					vv.pause();
					vv = null;
					isplay = false;
					player_msg.setText("请稍后，正在断开视频流。");
					showDialog("提示","请稍后，正在断开视频流...");
				}
			}
		});
	}

	@Override
	protected void doTimeMethod() {
		isclose = true;
		UdpSocketUtil msocket = new UdpSocketUtil();
		// The message has the form #stoplive#<camera id>#3 and goes to the video server address
		// and port held in Constant.
		msocket.sendUdp(Constant.mSpjkIp, Constant.mSpjkPort, "#stoplive#"+Vch+"#3");
	}
	
	@Override
	protected void doReturnMethod() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the stream is already closing, the key returns false without reaching the superclass;
		// otherwise the teardown runs and the key still passes to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isclose){
				vv.pause();
				vv = null;
				isplay = false;
				player_msg.setText("请稍后，正在断开视频流。");
				showDialog("提示","请稍后，正在断开视频流...");
			}
			else return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Message 0 sends the same stop message on a new thread, then posts message 1, which finishes
	 * the activity on the handler's thread.
	 */
	final Handler handler = new Handler() { 
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
			case 0:
				isclose = true;
				new Thread(new Runnable(){
		            public void run(){
		            	UdpSocketUtil msocket = new UdpSocketUtil();
		        		msocket.sendUdp(Constant.mSpjkIp, Constant.mSpjkPort, "#stoplive#"+Vch+"#3");
		        		handler.sendEmptyMessage(1);
		            }
				}).start();
				break;
			case 1:
				finish();
				break;
			}
		}
	};
	
	// Polls the playback position every second while playing and reports a stalled stream
	Runnable runnable = new Runnable(){
	    @Override
	    public void run() {
	    	if(!isplay)return;
	    	else{
	    		int duration = vv.getCurrentPosition();
	    		// A position unchanged since the last poll, or stopped playback, is a stall.
	    		if(old_duration == duration || !vv.isPlaying()){
	    			Log.d("CustomVideoView", "stop");
	    			player_msg.setText("已停止播放，请检查网络或重新播放。");
	    		}
	    		old_duration = duration;
	    		handler.postDelayed(runnable, 1000);
	    	}
	    }
	};

	@Override
	protected void onDestroy() {
		// Cancels any pending poll so the runnable does not run against the view after the
		// activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
