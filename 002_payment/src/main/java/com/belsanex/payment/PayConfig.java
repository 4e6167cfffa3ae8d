/*
 * Builds the .P2 path from the app key's hash on every call, so a new key or data dir shows on the
 * next call.
 */
package com.belsanex.payment;

import android.content.Context;

import java.io.File;

/**
 * The app's payment files.
 */
public class PayConfig {

	private final Context context;

	public PayConfig(Context context) {
		this.context = context;
	}

	/**
	 * The pay-code file, beside the module list file: the hash of the app key followed by ".P2".
	 */
	public final String getCodePath() {
		return new File(PayUtils.getDataDir(), PayHelper.fileNameFor(PayUtils.getAppKey(this.context)) + ".P2")
				.getPath();
	}
}
