/*
 * Tests the update offer that a logged-in start shows when the server reports a newer version. It
 * covers the release notes, the later and quit buttons, and a download whose archive must carry
 * the installed app's signer. It also covers refusals for another signer, no free space, no
 * storage and no network. offer builds real signed archives with keytool and jarsigner and sets
 * the installed package to the app certificate. ArchiveSigners then reports the archive's
 * certificates, so the app compares genuine signatures.
 */
package com.welvotec.zyzdzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ApplicationPackageManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvotec.zyzdzs.activity.HomeActivity;
import com.welvotec.zyzdzs.utils.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = UpdateTest.ArchiveSigners.class)
public class UpdateTest extends AppTest {

	/** The device's part: the v1 signers of an archive, as the platform would report them. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ArchiveSigners extends ShadowApplicationPackageManager {
		/**
		 * Takes the base info with flags ignored, then opens the archive as a verifying JarFile.
		 * Each entry is read fully because a JarEntry reports its certificates only after its data
		 * has been read. Certificates of entries outside META-INF are gathered without duplicates
		 * into info.signatures. Any failure, including a null base info, returns null as for an
		 * unreadable archive.
		 */
		@Implementation
		@Override
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			PackageInfo info = super.getPackageArchiveInfo(path, 0);
			try (JarFile jar = new JarFile(path, true)) {
				List<Signature> sigs = new ArrayList<>();
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					JarEntry entry = e.nextElement();
					jar.getInputStream(entry).readAllBytes();
					Certificate[] certs = entry.getCertificates();
					if (certs != null && !entry.getName().startsWith("META-INF/")) {
						for (Certificate c : certs) {
							Signature s = new Signature(c.getEncoded());
							if (!sigs.contains(s)) {
								sigs.add(s);
							}
						}
					}
				}
				info.signatures = sigs.toArray(new Signature[0]);
			} catch (Exception e) {
				return null;
			}
			return info;
		}
	}

	/**
	 * A single keystore under target is shared by all tests and created only once.
	 */
	private static final File KEYS = new File("target/test-keys.jks");

	/**
	 * Runs an external tool on the test's console and fails the test unless it exits with 0.
	 */
	private static void run(String... cmd) throws Exception {
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	/**
	 * Loads the keystore as PKCS12 and wraps the alias's certificate as a Signature, the same form
	 * the shadow builds, so the two compare equal.
	 */
	private static Signature cert(String alias) throws Exception {
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		try (java.io.FileInputStream in = new java.io.FileInputStream(KEYS)) {
			ks.load(in, "secret".toCharArray());
		}
		return new Signature(ks.getCertificate(alias).getEncoded());
	}

	/** An archive of this app signed with the given key, offered by the download stand-in. */
	private void offer(String alias) throws Exception {
		// Locking on KEYS keeps concurrent tests from creating the store twice. It is generated
		// only if absent, with the two keys app and other.
		synchronized (KEYS) {
			if (!KEYS.exists()) {
				for (String a : new String[] { "app", "other" }) {
					run("keytool", "-genkeypair", "-keystore", KEYS.getPath(), "-storepass", "secret", "-alias", a,
							"-keyalg", "RSA", "-dname", "CN=" + a, "-validity", "2");
				}
			}
		}
		// The packaged app is copied into downDir as ZYZDZS.apk and signed with alias. The
		// installed package then reports the app certificate, so only an archive signed with app
		// matches it.
		File apk = new File(downDir, "ZYZDZS.apk");
		Files.copy(new File("target/zyzdzs.ap_").toPath(), apk.toPath());
		run("jarsigner", "-keystore", KEYS.getPath(), "-storepass", "secret", apk.getPath(), alias);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.welvotec.zyzdzs").signatures = new Signature[] { cert("app") };
	}

	private HomeActivity home;

	/** Logged in, the app starts and the stand-in offers a newer version. */
	private Dialog updateDialog() throws Exception {
		loggedIn();
		home = launch();
		// The dialog appears only after the version check, so the test waits until one is showing.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * press walks the view tree depth first and clicks every Button whose text equals text. It
	 * does nothing if none matches.
	 */
	private static void press(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				press(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	/**
	 * Error messages are custom toasts, so they are matched by the text in their message_string
	 * view.
	 */
	private static boolean shown(String text) {
		return ShadowToast.showedCustomToast(text, R.id.message_string);
	}

	/** Storage mounted with room for the download. */
	private static void storage(int freeBlocks) {
		// Registers 1000 total blocks and freeBlocks free and available blocks for the system
		// path; passing 0 drives the lack-of-space message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(new File(FileHelper.getSystemPath(RuntimeEnvironment.getApplication())), 1000, freeBlocks,
				freeBlocks);
	}

	@Test
	public void updateDialogShowsNotesAndLaterOnlyCloses() throws Exception {
		Dialog d = updateDialog();
		assertTrue(texts(d.getWindow().getDecorView())
				.contains("版本1.2.0更新说明:\n新增关键数据看板\n修复视频断开问题\n优化登录验证码"));
		press(d.getWindow().getDecorView(), "暂不更新");
		assertFalse(d.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void forcedUpdateQuitEndsTheApp() throws Exception {
		// Setting C_GXBZ to 1 in the served version data gives the dialog a quit button that exits
		// the app.
		soap.data.getJSONObject("version").put("C_GXBZ", "1");
		Dialog d = updateDialog();
		// The manager turns System.exit into an exception carrying the status, so the test process
		// survives and can check that 0 was passed. checkPermission is overridden empty so nothing
		// else is refused, and the manager is removed in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			press(d.getWindow().getDecorView(), "退出");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Quitting also finishes the home screen.
		assertTrue(home.isFinishing());
	}

	@Test
	public void updateDownloadsAndHandsSignedArchiveToInstaller() throws Exception {
		offer("app");
		storage(1000);
		press(updateDialog().getWindow().getDecorView(), "立即更新");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog closes when the download ends, by which point the progress has
		// reached 100.
		until(() -> !progress.isShowing());
		assertEquals(100, progress.getProgress());
		// The installer is started with a VIEW intent of the package-archive type pointing at
		// ZYZDZS.apk under .ZYZDZS, and that file must exist.
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/.ZYZDZS/ZYZDZS.apk"));
		assertTrue(new File(install.getData().getPath()).exists());
	}

	@Test
	public void updateRefusesOtherSignerAndMissingNetworkStorageOrSpace() throws Exception {
		// The cases run in a fixed order and each earlier condition is left in place. The space
		// case still has the other signer, and the network case still has storage removed. So the
		// network check must precede the storage check, and both precede the download.
		offer("other");
		storage(1000);
		press(updateDialog().getWindow().getDecorView(), "立即更新");
		until(() -> shown("文件下载失败，请重新下载"));
		// A download signed with other is deleted once the signer check fails.
		assertFalse(new File(FileHelper.getSystemPath(home), "ZYZDZS.apk").exists());

		storage(0);
		press(updateDialog().getWindow().getDecorView(), "立即更新");
		until(() -> shown("SD卡空间不足"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		press(updateDialog().getWindow().getDecorView(), "立即更新");
		until(() -> shown("未检测到SD卡，请插入SD卡之后再进行下载"));

		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		press(updateDialog().getWindow().getDecorView(), "立即更新");
		until(() -> shown("网络未连接，请检查网络设置"));
		// None of the four cases starts the installer.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
