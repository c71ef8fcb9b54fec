/*
 * Walks the video monitoring screens. SpjklistActivity opens in turn for provinces, centres and
 * cameras, and a camera row opens RtspActivity on the camera's RTSP address. The tests check each
 * level's title and rows and the status text while the stream plays and after it stalls. They also
 * check the stop sent on leaving, the error text, and that polling ends with the player. Finally
 * they check the messages for an empty level, a camera without URL, a refused local port and a
 * failed request.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.VideoView;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.activity.RtspActivity;
import com.welvotec.zyzdzs.activity.SpjklistActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class VideoTest extends AppTest {

	/**
	 * level takes the next list screen started by from and settles it so its rows are loaded
	 * before use.
	 */
	private SpjklistActivity level(Activity from) {
		SpjklistActivity a = next(from, SpjklistActivity.class);
		settle();
		return a;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.spjk_listview);
	}

	/** 视频监控 → provinces → the first province's centres. */
	private SpjklistActivity centres() throws Exception {
		loggedIn();
		HomeActivity home = launch();
		click(home, R.id.home_spjk);
		SpjklistActivity provinces = level(home);
		tapRow(list(provinces), 0);
		return level(provinces);
	}

	private SpjklistActivity cameras() throws Exception {
		SpjklistActivity centres = centres();
		tapRow(list(centres), 0);
		return level(centres);
	}

	/**
	 * The tap is settled first so the camera request finishes before the started RtspActivity is
	 * taken.
	 */
	private RtspActivity play(SpjklistActivity cameras, int row) {
		tapRow(list(cameras), row);
		settle();
		return next(cameras, RtspActivity.class);
	}

	/** The device's part: the video view, shadowed by Robolectric, which plays nothing. */
	private static ShadowVideoView device(RtspActivity rtsp) {
		return shadowOf((VideoView) rtsp.findViewById(R.id.VideoView));
	}

	/**
	 * wait advances the main looper clock by ms, running every post that falls due in that time.
	 */
	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void camerasAreListedPlayedAndStopped() throws Exception {
		loggedIn();
		HomeActivity home = launch();
		click(home, R.id.home_spjk);
		SpjklistActivity provinces = level(home);
		assertEquals("省局列表", text(provinces, R.id.spjk_titlebar_title));
		assertEquals(4, list(provinces).getCount());
		assertEquals("北京分公司", row(list(provinces), 0, "jgmc"));
		assertEquals("山西分公司", row(list(provinces), 3, "jgmc"));
		tapRow(list(provinces), 0);
		SpjklistActivity centres = level(provinces);
		assertEquals("中心局列表", text(centres, R.id.spjk_titlebar_title));
		assertEquals("北京航空邮件处理中心", row(list(centres), 1, "jgmc"));
		tapRow(list(centres), 0);
		SpjklistActivity cameras = level(centres);
		assertEquals("视频列表", text(cameras, R.id.spjk_titlebar_title));
		assertEquals("分拣车间1号摄像头", row(list(cameras), 0, "jgmc"));
		assertEquals("装卸站台摄像头", row(list(cameras), 1, "jgmc"));

		RtspActivity rtsp = play(cameras, 0);
		assertEquals("rtsp://127.0.0.1:8554/101", device(rtsp).getVideoURIString());
		assertEquals("正在尝试连接摄像头,请稍候...", text(rtsp, R.id.video_message));
		VideoView vv = rtsp.findViewById(R.id.VideoView);
		vv.start(); // the stream is prepared and plays
		assertEquals("分拣车间1号摄像头", text(rtsp, R.id.video_message));
		// The status depends on whether the position moved within the last second. After the seek,
		// the first one-second poll sees movement and keeps the camera name. The next poll sees
		// none and shows the stopped text.
		vv.seekTo(1000);
		wait(1000);
		assertEquals("分拣车间1号摄像头", text(rtsp, R.id.video_message));
		wait(1000);
		assertEquals("已停止播放，请检查网络或重新播放。", text(rtsp, R.id.video_message));
		vv.pause(); // from the media controller; the poll ends
		wait(1000);
		// Restarting brings back the camera name, and a fresh poll reports the stall again after
		// one more second.
		vv.start();
		assertEquals("分拣车间1号摄像头", text(rtsp, R.id.video_message));
		wait(1000);
		assertEquals("已停止播放，请检查网络或重新播放。", text(rtsp, R.id.video_message));

		click(rtsp, R.id.video_titlebar_button_left);
		settle();
		// Leaving sends a stop for camera 101, the id at the end of the RTSP address.
		assertEquals("101", video.lastStopped());
		assertTrue(rtsp.isFinishing());
	}

	@Test
	public void playbackErrorKeepsItsText() throws Exception {
		RtspActivity rtsp = play(cameras(), 1);
		// Invoking the registered error listener must report the error as handled and show the
		// error text.
		assertTrue(device(rtsp).getOnErrorListener().onError(null, 1, 0));
		assertEquals("视频播放发生错误，请重试。", text(rtsp, R.id.video_message));
	}

	@Test
	public void destroyedPlayerStopsPolling() throws Exception {
		SpjklistActivity cameras = cameras();
		tapRow(list(cameras), 0);
		settle();
		// The player is built by hand from the recorded intent so it can be destroyed. Two seconds
		// later its text still shows the camera name, so no poll ran after destroy.
		ActivityController<RtspActivity> c = Robolectric
				.buildActivity(RtspActivity.class, shadowOf(cameras).getNextStartedActivity()).setup();
		((VideoView) c.get().findViewById(R.id.VideoView)).start();
		c.destroy();
		wait(2000);
		assertEquals("分拣车间1号摄像头", text(c.get(), R.id.video_message));
	}

	@Test
	public void unknownCameraAndFailedListsAreReported() throws Exception {
		SpjklistActivity centres = centres();
		// The second centre has no cameras, so its level shows the no-information toast and
		// finishes itself.
		tapRow(list(centres), 1);
		SpjklistActivity none = level(centres);
		assertEquals("无相关信息", toast());
		assertTrue(none.isFinishing());

		tapRow(list(centres), 0);
		SpjklistActivity cameras = level(centres);
		// Blanking the second camera's URL in the server data makes its play request fail, and no
		// player is started.
		soap.data.getJSONArray("cameras").getJSONObject(1).put("URL", "");
		tapRow(list(cameras), 1);
		settle();
		assertEquals("摄像头请求失败，请重试.", toast());
		assertNull(shadowOf(cameras).getNextStartedActivity());

		// Refusing checkListen makes opening a local listening port fail, which the app reports as
		// a network timeout.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkListen(int port) {
				throw new SecurityException("no network permission");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			tapRow(list(cameras), 0);
			settle();
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("网络链接超时,请检查网络环境.", toast());

		// With the SOAP server stopped, opening a level shows the network error and the level
		// finishes.
		soap.stop();
		tapRow(list(centres), 0);
		SpjklistActivity failed = level(centres);
		assertEquals("网络异常，请重试。", toast());
		assertTrue(failed.isFinishing());
	}
}
