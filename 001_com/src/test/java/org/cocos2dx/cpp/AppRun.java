/*
 * Runs the update and reminder flows end to end under Robolectric and prints what happened.
 * downloadSignedWith sets the app's signature and the one the package manager reports for the
 * downloaded file before the prompt, because the download is checked against them. serve answers
 * every request with the same bytes, and waitForInstall polls the looper until the install intent
 * shows. The reminder runs last because confirming it ends the process.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.ProgressBar;

import com.belsanex.bubble.mx.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the app as the game's native code drives it: an update prompt whose download is served on
 * 127.0.0.1, then the save-data reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	/** Serves the body at every path of a loopback server, once the gate opens. */
	static HttpServer serve(byte[] body, CountDownLatch gate) throws IOException {
		// Port 0 lets the system pick a free port; url reads it back from the bound address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The headers go out before the gate is awaited, so the client learns the full length
			// while the body waits; a gate of count 0 lets the body go at once.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				gate.await();
				out.write(body);
			} catch (IOException | InterruptedException stopped) {
				// the client stopped reading
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/bubble.apk";
	}

	/**
	 * Signs the app with a key and has the device read the download as the app signed with the given
	 * key.
	 */
	static void downloadSignedWith(Activity activity, String key) {
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// The app's own signature is fixed at 0102, so a key of 0102 matches it and any other key,
		// such as 0304 in AppTest, does not.
		pm.getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
		PackageInfo apk = new PackageInfo();
		apk.packageName = activity.getPackageName();
		apk.signatures = new Signature[] { new Signature(key) };
		// Registered at the path the download is saved to, bubble.apk in the external files dir,
		// so the archive lookup for that file returns this info.
		pm.setPackageArchiveInfo(new File(activity.getExternalFilesDir(null), "bubble.apk").getPath(), apk);
	}

	/** Runs the main looper while the download goes on; the intent started next, or null. */
	static Intent waitForInstall(Activity activity, int tries) throws InterruptedException {
		for (int i = 0; i < tries; i++) {
			// The sleep gives the download thread real time, then idleFor runs what it posted; 100
			// rounds wait at least 5 seconds of real time before returning null.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void run() throws Exception {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloadSignedWith(activity, "0102");
		HttpServer server = serve(new byte[100000], new CountDownLatch(0));
		UMengStatistics.showMessage("A new version is out.", url(server), 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Read from the dialog shown after the click, the one that holds the progress bar.
		ProgressBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress);
		Intent install = waitForInstall(activity, 100);
		server.stop(0);
		System.out.println("progress: " + bar.getProgress() + "%");
		System.out.println("install: " + install);
		UMengStatistics.remindSaveDateUpdate("Your save data was updated.", "", 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("process ended: " + ShadowProcess.wasKilled(Process.myPid()));
	}
}
