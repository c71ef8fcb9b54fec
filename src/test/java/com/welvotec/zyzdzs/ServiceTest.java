/*
 * Runs messageservice the way Android would and checks one pass of its worker thread. The pass
 * puts tips into the home ticker and sheets and SMS into tab_rwd and tab_dzdx, and posts
 * notifications 1 and 2. Each notification reopens HomeActivity with a Test extra that routes to
 * the matching list. Without a login the pass makes no request at all. service() must run after
 * launch, because it starts the service from the intent HomeActivity recorded.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.activity.RwdlistActivity;
import com.welvotec.zyzdzs.activity.TzdlistActivity;
import com.welvotec.zyzdzs.view.VerticalScrollTextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

public class ServiceTest extends AppTest {

	private HomeActivity home;

	/** Robolectric records startService; the test starts the recorded service as Android would. */
	private ServiceController<messageservice> service() throws Exception {
		// Reads the private messagethread field by reflection and polls every 10 ms, at most 1000
		// times. It stops once the worker is TIMED_WAITING with run as the caller of the sleeping
		// frame, meaning it is idle between passes. The caller must destroy the returned
		// controller.
		Intent started = shadowOf(home).getNextStartedService();
		ServiceController<messageservice> sc = Robolectric.buildService(messageservice.class, started).create()
				.startCommand(0, 1);
		Field f = messageservice.class.getDeclaredField("messagethread");
		f.setAccessible(true);
		Thread worker = (Thread) f.get(sc.get());
		// the pass is over once the worker sleeps in its loop
		for (int i = 0; i < 1000 && !(worker.getState() == Thread.State.TIMED_WAITING
				&& worker.getStackTrace()[1].getMethodName().equals("run")); i++) {
			Thread.sleep(10);
		}
		return sc;
	}

	private static String text(Notification n) {
		// Title and text are joined with a colon so a whole notification is checked in one
		// assertion.
		return n.extras.getString(Notification.EXTRA_TITLE) + ":" + n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void passFetchesTipsSheetsAndSmsAndNotifies() throws Exception {
		loggedIn();
		home = launch();
		ServiceController<messageservice> sc = service();
		try {
			ShadowNotificationManager nm = shadowOf(
					(NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
			// Main-looper tasks are run one at a time and stopping as soon as notification 1
			// exists, so later queued tasks have not yet run.
			while (nm.getNotification(1) == null) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertEquals("任务单信息:您有3条任务单待处理，请及时查看。", text(nm.getNotification(1)));
			assertTrue((shadowOf(nm.getNotification(1).contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
			// The saved intent is copied before idling, because the remaining tasks replace
			// notification 1 with notification 2.
			Intent sheets = new Intent(shadowOf(nm.getNotification(1).contentIntent).getSavedIntent());
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(nm.getNotification(1));
			assertEquals("定制短信信息:您有2条定制短信未查看，请及时查看。", text(nm.getNotification(2)));
			Intent notices = shadowOf(nm.getNotification(2).contentIntent).getSavedIntent();

			assertEquals("1.【预警】-北京分公司今日收寄量较昨日下降15%",
					((VerticalScrollTextView) home.findViewById(R.id.home_scrollview)).getList().get(0).getName());
			assertEquals(3, Constant.mainDb.getOneInt("select count(*) from tab_rwd"));
			assertEquals(2, Constant.mainDb.getOneInt("select count(*) from tab_dzdx where C_BZ='0'"));
			assertTrue(Constant.mainDb.getOneString("select V_BT from tab_dzdx").startsWith("【定制短信】-"));

			// The Test extra tells HomeActivity which list to open: 1 leads to RwdlistActivity and
			// 2 to TzdlistActivity.
			assertEquals("1", sheets.getStringExtra("Test"));
			next(Robolectric.buildActivity(HomeActivity.class, sheets).setup().get(), RwdlistActivity.class);
			assertEquals("2", notices.getStringExtra("Test"));
			next(Robolectric.buildActivity(HomeActivity.class, notices).setup().get(), TzdlistActivity.class);
		} finally {
			sc.destroy();
		}
	}

	@Test
	public void notLoggedInMakesNoRequest() throws Exception {
		home = launch();
		ServiceController<messageservice> sc = service();
		sc.destroy();
		// The three fetch calls are summed, so any one of them made without a login fails the
		// test.
		assertEquals(0, soap.calls("TsxxService", "queryTsxx") + soap.calls("RwdService", "queryRwd")
				+ soap.calls("DzdxService", "Dzdx"));
	}
}
