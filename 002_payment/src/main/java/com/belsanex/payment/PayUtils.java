/*
 * Keeps the application's files dir and four manifest meta-data values in static fields, and logs
 * under one fixed tag. init fills the fields; getDataDir, getAppId, getRunMode and getSdkLevel
 * only read them and give null, "" or 0 until init has run, while getAppKey calls init itself.
 */
package com.belsanex.payment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.Closeable;
import java.io.File;

/**
 * The app's data dir and manifest settings, kept once for the application, and logging.
 */
public final class PayUtils {

	private static final String TAG = "APayment";

	private static Context application;

	private static File dataDir;

	private static String appId = "";

	private static String appKey = "";

	private static int runMode = 0;

	private static int sdkLevel = 0;

	/**
	 * Keeps the files dir and the meta-data APP_ID, APP_KEY, RUN_MODE and SDK_LEVEL of the manifest.
	 */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity: a repeat call with the same application returns at once, so the
		// manifest is read only when the application object changes.
		if (app == application) {
			return;
		}
		application = app;
		dataDir = app.getFilesDir();
		// If the package lookup fails, the error is logged and an empty Bundle is used instead, so
		// both ids become "" and both ints 0.
		Bundle meta = null;
		try {
			meta = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			logError(e);
		}
		if (meta == null) {
			meta = new Bundle();
		}
		appId = text(meta, "APP_ID");
		appKey = text(meta, "APP_KEY");
		// Bundle.getInt gives 0 when the key is missing or holds no int.
		runMode = meta.getInt("RUN_MODE");
		sdkLevel = meta.getInt("SDK_LEVEL");
	}

	/**
	 * Any stored type is turned to text, so a numeric APP_ID yields its decimal string; a missing
	 * key yields "".
	 */
	private static String text(Bundle meta, String key) {
		Object value = meta.get(key);
		return value == null ? "" : value.toString();
	}

	public static File getDataDir() {
		return dataDir;
	}

	public static String getAppKey(Context context) {
		init(context);
		return appKey;
	}

	public static String getAppId() {
		return appId;
	}

	public static int getRunMode() {
		return runMode;
	}

	public static int getSdkLevel() {
		return sdkLevel;
	}

	/**
	 * Levels 1, 2 and 3 each match exactly one of these checks; any other level, including the
	 * default 0, matches none.
	 */
	public static boolean hasHighLimits(int level) {
		return level == 1;
	}

	public static boolean hasLowLimits(int level) {
		return level == 2;
	}

	public static boolean hasReducedLimits(int level) {
		return level == 3;
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void logWithTag(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logError(Throwable error) {
		Log.e(TAG, String.valueOf(error.getMessage()), error);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}
}
