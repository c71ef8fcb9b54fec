/*
 * Points the app at loopback SOAP, video and download servers, then follows the chain of screens
 * from the launch intent. Each screen is built from the intent its predecessor recorded, and the
 * chain ends when a screen starts no other. The servers are stopped after the walk.
 */
package com.welvotec.zyzdzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvotec.zyzdzs.view.Sentence;
import com.welvotec.zyzdzs.view.VerticalScrollTextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.DownloadServerStub;
import stub.SoapServerStub;
import stub.VideoServerStub;

/**
 * The start: runs the app as its host (Robolectric) does, against the stand-ins in stubs/ on
 * loopback, and prints what each opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Robolectric's log goes to the console alongside the screen dumps.
		ShadowLog.stream = System.out;
		SoapServerStub soap = new SoapServerStub(new File("stubs/server/data.json"));
		// The video server takes the SOAP server's data, so both answer from the same data.json.
		VideoServerStub video = new VideoServerStub(soap.data);
		File files = new File("target/down");
		files.mkdirs();
		DownloadServerStub down = new DownloadServerStub(files);
		// Constant must hold the loopback addresses and ports before the first activity is built,
		// since the app reaches its servers through these fields.
		Constant.mUipsysIp = Constant.mSpjkIp = "127.0.0.1";
		Constant.mUipsysPort = String.valueOf(soap.port());
		Constant.mSpjkPort = String.valueOf(video.port());
		Constant.mDownUrl = down.url("ZYZDZS.apk");
		System.out.println("web service on 127.0.0.1:" + soap.port() + ", video server on 127.0.0.1:" + video.port()
				+ ", download page on 127.0.0.1:" + down.port());

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		// Each pass builds the class named by the intent's component, idles the main looper so
		// posted work finishes, and prints the window. Only the first activity each screen started
		// is followed.
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			screen = Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + c.getSimpleName());
			print(screen.getWindow().getDecorView());
			intent = shadowOf(screen).getNextStartedActivity();
		}
		soap.stop();
		video.stop();
		down.stop();
	}

	/**
	 * Only visible views are printed, and a hidden group hides all its children. The ticker branch
	 * is tested before the TextView one so a ticker prints each sentence. Other text views print
	 * their text or, when it is empty, their hint in parentheses.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof VerticalScrollTextView) {
			for (Sentence s : ((VerticalScrollTextView) v).getList()) {
				System.out.println("  ticker: " + s.getName());
			}
		} else if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		}
	}
}
