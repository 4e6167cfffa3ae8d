/*
 * Checks the update prompt and the save-data reminder under Robolectric: a confirmed download is
 * saved byte for byte and handed to the installer, a download signed with another key is refused
 * with a toast, a forced prompt hides cancel and ends the process on back, and without external
 * storage only a toast shows. It also checks that cancel stops a download and that the reminder
 * ends the process on confirm or back. The @Before step clears isHaveDialogShow, so each test
 * starts with that static flag false.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.belsanex.bubble.mx.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private AppActivity activity;

	@Before
	public void start() {
		UMengStatistics.isHaveDialogShow = false;
		activity = Robolectric.setupActivity(AppActivity.class);
	}

	/**
	 * Idles the looper after showMessage, so the dialog returned is the one just built; force 1
	 * gives the forced kind.
	 */
	private AlertDialog prompt(String url, int force) {
		UMengStatistics.showMessage("new version", url, force);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmedPromptDownloadsTheServedBytesAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = new byte[10000];
		// Seeded random bytes make a body whose every byte must arrive for the array compare to
		// pass.
		new Random(1).nextBytes(apk);
		AppRun.downloadSignedWith(activity, "0102");
		HttpServer server = AppRun.serve(apk, new CountDownLatch(0));
		AlertDialog dialog = prompt(AppRun.url(server), 0);
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		ProgressBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress);
		Intent install = AppRun.waitForInstall(activity, 100);
		server.stop(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The installer is given the saved file itself, in the external files dir.
		assertEquals(new File(activity.getExternalFilesDir(null), "bubble.apk"), file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// 100 once all the bytes of the length sent in the headers have arrived.
		assertEquals(100, bar.getProgress());
	}

	@Test
	public void aDownloadSignedWithAnotherKeyIsNotInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.downloadSignedWith(activity, "0304");
		HttpServer server = AppRun.serve(new byte[1000], new CountDownLatch(0));
		click(prompt(AppRun.url(server), 0), DialogInterface.BUTTON_POSITIVE);
		assertNull(AppRun.waitForInstall(activity, 20));
		server.stop(0);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forcedPromptHasNoCancelAndBackEndsTheProcess() {
		// Nothing in this test starts the download, so this loopback address on port 1 is never
		// fetched.
		AlertDialog dialog = prompt("http://127.0.0.1:1/bubble.apk", 1);
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Back is sent to the dialog directly, since no cancel button shows.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withoutExternalStorageOnlyAToastShows() {
		AlertDialog dialog = prompt("http://127.0.0.1:1/bubble.apk", 0);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("检查sdcard是否可用？", ShadowToast.getTextOfLatestToast());
		// The same dialog is still the latest, so no progress dialog was opened.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A gate of 1 holds the body back after the headers, so cancel lands while the download
		// waits; counting down after it lets the server finish with a client that has stopped
		// reading.
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer server = AppRun.serve(new byte[100000], gate);
		click(prompt(AppRun.url(server), 0), DialogInterface.BUTTON_POSITIVE);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		gate.countDown();
		assertNull(AppRun.waitForInstall(activity, 20));
		server.stop(0);
		File file = new File(activity.getExternalFilesDir(null), "bubble.apk");
		// A partial file may remain; the check only requires fewer bytes than were served.
		assertTrue(file.length() < 100000);
	}

	@Test
	public void saveDataReminderEndsTheProcessOnConfirmOrBack() {
		UMengStatistics.remindSaveDateUpdate("save data", "", 0);
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Cleared so the second assert proves that back ends the process on its own.
		ShadowProcess.clearKilledProcesses();
		UMengStatistics.remindSaveDateUpdate("save data", "", 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog()
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
