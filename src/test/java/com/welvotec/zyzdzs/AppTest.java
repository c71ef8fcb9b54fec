package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.utils.MainDb;
import com.welvotec.zyzdzs.utils.PubProperty;
import com.welvotec.zyzdzs.utils.SqliteBase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.DownloadServerStub;
import stub.SoapServerStub;
import stub.VideoServerStub;

/** Starts the stand-ins, points Constant at them, and gives each test a clean app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SoapServerStub soap;
	protected VideoServerStub video;
	protected DownloadServerStub down;
	protected File downDir;

	@Before
	public void startStubs() throws Exception {
		soap = new SoapServerStub(new File("stubs/server/data.json"));
		video = new VideoServerStub(soap.data);
		downDir = Files.createTempDirectory("down").toFile();
		down = new DownloadServerStub(downDir);
		Constant.mUipsysIp = Constant.mSpjkIp = "127.0.0.1";
		Constant.mUipsysPort = String.valueOf(soap.port());
		Constant.mSpjkPort = String.valueOf(video.port());
		Constant.mDownUrl = down.url("ZYZDZS.apk");
	}

	/** The app keeps singletons in statics, which Robolectric keeps between tests. */
	@After
	public void cleanApp() throws Exception {
		soap.stop();
		video.stop();
		down.stop();
		Constant.mainDb.close();
		for (Class<?> c : new Class<?>[] { Constant.class, PubProperty.class, MainDb.class, SqliteBase.class }) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
						&& !f.getType().equals(String.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		setStatic(SqliteBase.class, "mDbName", "");
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Stores the first data user's profile as LoginActivity does after a login. */
	protected void loggedIn() throws Exception {
		org.json.JSONObject u = soap.data.getJSONArray("users").getJSONObject(0);
		for (String k : new String[] { "YGGH", "YGXM", "SSJGBH", "SSJGMC", "JGJB", "DSJBH", "SJBH", "SJHM" }) {
			Constant.mPubProperty.setSystem(k, u.getString(k));
		}
		Constant.mPubProperty.setSystem("LOGINED", "TRUE");
	}

	/** HomeActivity from the launcher's intent, as Android starts the app. */
	protected HomeActivity launch() {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.welvotec.zyzdzs");
		assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, i).setup().get();
	}

	/** Opens the screen that {@code from} started last, checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	protected void until(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the loading dialog that GtActivity.showDialog opened last to close. */
	protected void settle() {
		Dialog loading = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.modules_dialog_text) != null) {
				loading = d;
			}
		}
		final Dialog last = loading;
		until(() -> !last.isShowing());
	}

	protected static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message_string)).getText()
				.toString();
	}

	/** Every text a view tree shows, one per line. */
	protected static String texts(View v) {
		if (v instanceof ViewGroup) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
			return sb.toString();
		}
		return v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
	}

	/** Taps row {@code row} of a list screen's ListView. */
	protected static void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** The value a SimpleAdapter row binds under {@code key}. */
	protected static Object row(ListView list, int row, String key) {
		return ((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get(key);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static View click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		return v;
	}
}
