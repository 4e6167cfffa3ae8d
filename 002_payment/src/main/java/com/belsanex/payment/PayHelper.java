/*
 * Maps names to data-dir file names through ModuleIds.hash, and keeps the day and month totals of
 * paid prices in one five-int file named after UserRecord's class name. addPaid reads the record,
 * resets any total whose period has passed and writes the whole record back.
 */
package com.belsanex.payment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * File names in the data dir, and the user record of paid totals.
 */
public final class PayHelper {

	public static String fileNameFor(String name) {
		return String.valueOf(ModuleIds.hash(name));
	}

	private static File recordFile() {
		return new File(PayUtils.getDataDir(), fileNameFor(UserRecord.class.getName()));
	}

	/**
	 * The record file's five ints, or an empty record when there is none.
	 */
	public static UserRecord getUserRecord() {
		UserRecord record = new UserRecord();
		File file = recordFile();
		if (!file.exists()) {
			return record;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			record.year = in.readInt();
			record.month = in.readInt();
			record.day = in.readInt();
			record.dayTotal = in.readInt();
			record.monthTotal = in.readInt();
		} catch (Exception e) {
			PayUtils.logError(e);
		} finally {
			PayUtils.closeQuietly(in);
		}
		return record;
	}

	/**
	 * Adds a paid price to today's and this month's totals, starting a total again when its day or
	 * month has passed.
	 */
	public static void addPaid(int price) {
		UserRecord record = getUserRecord();
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		// A new year or month clears both totals; for example, a record from day 3 with dayTotal
		// 200, read on day 4 of the same month, keeps monthTotal and writes the new price as
		// dayTotal.
		if (record.year != year || record.month != month) {
			record.monthTotal = 0;
			record.dayTotal = 0;
		} else if (record.day != day) {
			record.dayTotal = 0;
		}
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(recordFile()));
			out.writeInt(year);
			out.writeInt(month);
			out.writeInt(day);
			out.writeInt(record.dayTotal + price);
			out.writeInt(record.monthTotal + price);
		} catch (Exception e) {
			PayUtils.logError(e);
		} finally {
			PayUtils.closeQuietly(out);
		}
	}
}
