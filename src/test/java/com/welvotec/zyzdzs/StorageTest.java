/*
 * Checks the app's local storage. Every PubProperty settings group survives a reload into a new
 * instance, and clearConfig keeps System and Solid but empties business groups. The database
 * copies to a DBBACK folder under the system path and is restored from it, and objects round-trip
 * as blobs. Reflection drives the eleven set and get pairs by group name and nulls PubProperty's
 * static maps, so each read comes from storage rather than memory.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.welvotec.zyzdzs.utils.FileHelper;
import com.welvotec.zyzdzs.utils.PubProperty;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class StorageTest extends AppTest {

	/**
	 * Each name selects a setX and getX pair on PubProperty. Values are written as 值= plus the
	 * group name, so a read shows which group it came from.
	 */
	private static final String[] GROUPS = { "Solid", "System", "Bkls", "Tdxt", "Dzsw", "Swtd", "Dsxb", "Ptnq",
			"Yyxt", "Swls", "Ytls" };

	/** Forgets what PubProperty holds in memory, as a new process would. */
	private static void forget() throws Exception {
		// Every field ending in Map is set to null, so the next PubProperty rebuilds its maps from
		// storage. Passing null as the target works only because these fields are static.
		for (Field f : PubProperty.class.getDeclaredFields()) {
			if (f.getName().endsWith("Map")) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	private static String get(PubProperty p, String group) throws Exception {
		return (String) PubProperty.class.getMethod("get" + group, String.class).invoke(p, "K");
	}

	@Test
	public void settingGroupsReadBackInANewPubPropertyAndClearConfigDropsTheBusinessOnes() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		for (String g : GROUPS) {
			Method set = PubProperty.class.getMethod("set" + g, String.class, String.class);
			set.invoke(Constant.mPubProperty, "K", "值=" + g);
		}
		forget();
		PubProperty fresh = new PubProperty(ctx);
		for (String g : GROUPS) {
			assertEquals("值=" + g, get(fresh, g));
		}
		fresh.clearConfig();
		forget();
		fresh = new PubProperty(ctx);
		assertEquals("值=System", get(fresh, "System"));
		assertEquals("值=Solid", get(fresh, "Solid"));
		// Of the cleared groups only Bkls and Swls are sampled; a cleared key reads back as an
		// empty string, not null.
		assertEquals("", get(fresh, "Bkls"));
		assertEquals("", get(fresh, "Swls"));
	}

	@Test
	public void databaseBacksUpToStorageAndReturns() throws Exception {
		// With external storage not mounted, backupDb returns false and copies nothing.
		assertFalse(Constant.mainDb.backupDb());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File live = RuntimeEnvironment.getApplication().getDatabasePath("zyzdzs.db");
		File copy = new File(FileHelper.getSystemPath(RuntimeEnvironment.getApplication()) + "DBBACK", "zyzdzs.db");
		assertTrue(Constant.mainDb.backupDb());
		byte[] saved = Files.readAllBytes(copy.toPath());
		assertArrayEquals(Files.readAllBytes(live.toPath()), saved);
		Constant.mainDb.close();
		assertTrue(live.delete());
		assertTrue(Constant.mainDb.returnDb());
		assertArrayEquals(saved, Files.readAllBytes(live.toPath()));
		// returnDb brings the byte-identical copy back over the deleted database and afterwards
		// removes the DBBACK folder.
		assertFalse(copy.getParentFile().exists());
	}

	@Test
	public void objectsAreStoredAsBlobsAndReadBack() throws Exception {
		// The key contains a single quote to show such keys are stored and found. An unknown key
		// yields null instead of a stream.
		Constant.mainDb.insertObject("o'1", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, Constant.mainDb.selectObject("o'1").readAllBytes());
		assertNull(Constant.mainDb.selectObject("none"));
	}
}
