/*
 * Holds the payment limits, a name, a description, an enabled state and an auth code flag, filled
 * from a decoded chunk file in the data directory. getInstance creates the single instance and
 * seeds the static day and month limits from the SDK level. The first getter call on an instance
 * runs loadConfig, whose chunks may overwrite those seeds and the other fields. clearConfig
 * deletes the file and clears the loaded flag, so the next getter loads again.
 */
package com.belsanex.payment;

import java.io.File;
import java.io.FileInputStream;

public final class PaymentLimits {
	private int authCodeFlag = 0;
	private static PaymentLimits instance;
	/**
	 * Static and shared. PaymentManager treats -1 as no limit and 0 as blocking every payment.
	 */
	private static int dayLimit = -1;
	private static int monthLimit = -1;
	private static boolean enabled = true;
	/**
	 * Set after loadConfig even when the file is missing or reading fails, so the file is read at
	 * most once until clearConfig.
	 */
	private boolean loaded = false;
	private String paymentName = "";
	private String paymentDesc = "";

	public final int getAuthCodeFlag() {
		if (!this.loaded) {
			loadConfig();
			this.loaded = true;
		}
		return this.authCodeFlag;
	}

	public final int getDayLimit() {
		if (!this.loaded) {
			loadConfig();
			this.loaded = true;
		}
		PayUtils.log("APaymentCommand getDayLimitValue = " + dayLimit);
		return dayLimit;
	}

	public final int getMonthLimit() {
		if (!this.loaded) {
			loadConfig();
			this.loaded = true;
		}
		PayUtils.log("APaymentCommand getMonthLimitValue = " + monthLimit);
		return monthLimit;
	}

	/**
	 * The limits are seeded only when the instance is first created. An SDK level in none of the
	 * groups leaves them at -1 unless the file sets them.
	 */
	public static PaymentLimits getInstance() {
		if (instance == null) {
			instance = new PaymentLimits();
			int sdkLevel = PayUtils.getSdkLevel();
			if (PayUtils.hasHighLimits(sdkLevel)) {
				monthLimit = 30000;
				dayLimit = 6000;
			} else {
				if (PayUtils.hasLowLimits(sdkLevel) || PayUtils.hasReducedLimits(sdkLevel)) {
					monthLimit = 10000;
					dayLimit = 3000;
				}
			}
			PayUtils.log("APaymentCommand setDefaultDayAndMonthLimitValue  day = "
					+ dayLimit + " month = " + monthLimit);
		}
		return instance;
	}

	/**
	 * After decoding with ByteDecoder, the layout is an int header, an int chunk count, then
	 * chunks of a short type, an int length and a payload. Known types read their payload directly
	 * and ignore the length, so each payload must match the reads below.
	 */
	private void loadConfig() {
		FileInputStream fis = null;
		try {
			File file = new File(PayUtils.getDataDir(), PayHelper.fileNameFor("com.belsanex.a.a.protocols.CommandChunkParser"));
			if (file.exists()) {
				int fileLength = (int) file.length();
				fis = new FileInputStream(file);
				byte[] fileContent = new byte[fileLength];
				fis.read(fileContent);

				byte[] commandContent = ByteDecoder.decode(fileContent, 7);
				ByteReader reader = new ByteReader(commandContent);
				// header that marks a valid command file
				if (reader.readInt() == -1995896575) {
					PayUtils.log("APaymentCommand read");
					int chunkCount = reader.readInt();
					for (int i = 0; i < chunkCount; i++) {
						switch (reader.readShort()) {
						case 2:
							reader.readInt();
							paymentName = reader.readString(-1, 2);
							PayUtils.log("APaymentCommand  n= " + paymentName);
							break;
						case 3:
							reader.readInt();
							paymentDesc = reader.readString(-1, 2);
							PayUtils.log("APaymentCommand f= " + paymentDesc);
							break;
						case 1:
							reader.readInt();
							// A byte of 1 disables payments. Any other value enables them.
							enabled = !(reader.readByte() == 1);
							PayUtils.log("APaymentCommand  s= " + enabled);
							break;
						case 5:
							reader.readInt();
							dayLimit = reader.readInt();
							PayUtils.log("dayLimitValue  = " + dayLimit);
							break;
						case 6:
							reader.readInt();
							monthLimit = reader.readInt();
							PayUtils.log("monthLimitValue  = " + monthLimit);
							break;
						case 4:
							reader.readInt();
							authCodeFlag = reader.readByte();
							PayUtils.log("needUsedAuthCode  = " + authCodeFlag);
							break;
						default:
							// Unknown chunk types are skipped by their length, which keeps the
							// reader on the next chunk.
							reader.skip(reader.readInt());
							break;
						}
					}
				}
			}
		} catch (Throwable e) {
			// Fields set before the failure, such as a truncated later chunk, keep their new
			// values.
			PayUtils.logError(e);
		} finally {
			PayUtils.closeQuietly(fis);
		}
	}

	/**
	 * When run mode is 1 and the app id equals that literal, ignoring case, false is returned
	 * without loading the file.
	 */
	public final boolean isEnabled() {
		if ((PayUtils.getRunMode() == 1)
				&& (PayUtils.getAppId().equalsIgnoreCase("{YOUR_APP_ID}"))) {
			return false;
		}
		if (!this.loaded) {
			loadConfig();
			this.loaded = true;
		}
		return enabled;
	}

	public final String getPaymentName() {
		if (!this.loaded) {
			loadConfig();
			this.loaded = true;
		}
		return this.paymentName;
	}

	public final String getPaymentDesc() {
		if (!this.loaded) {
			loadConfig();
			this.loaded = true;
		}
		return this.paymentDesc;
	}

	/**
	 * Only enabled is reset. The limits, name, description and flag keep their loaded values, and
	 * the deleted file leaves nothing to overwrite them on the next load.
	 */
	public final void clearConfig() {
		this.loaded = false;
		enabled = true;
		try {
			File file = new File(PayUtils.getDataDir(), PayHelper
					.fileNameFor("com.belsanex.a.a.protocols.CommandChunkParser"));
			if (file.exists())
				file.delete();
		} catch (Throwable ignored) {
		}
	}
}
