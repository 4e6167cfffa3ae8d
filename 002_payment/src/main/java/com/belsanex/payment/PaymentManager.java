/*
 * Picks a payment channel for a pay id and runs the payment through it. loadModuleConfig reads a
 * ".P1" file named after the hashed app key. parseModuleInfo fills the ordered module id list, and
 * ModuleConfig parses the rest. getPaymentPoint walks those modules in order and builds or reuses
 * each channel. Except for WAP, it checks day and month spending against PaymentLimits and the
 * user record, and the first channel that prepares its code becomes currentModule. doPay then
 * starts that channel with this object as the callback, and onPayResult clears the running state
 * and forwards the result.
 */
package com.belsanex.payment;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PaymentManager extends PayCallback {

	@ConfigBinding
	private PayContext payContext;

	@ConfigBinding(name = "i")
	private PayConfig payConfig;

	@ConfigBinding
	private PayOptions payOptions;

	/**
	 * Ordered by the file and holding only SMS, CMCC and WAP ids. The order sets which channel is
	 * tried first.
	 */
	private ArrayList<Long> moduleIds = new ArrayList<Long>();

	private PayCallback callback = null;

	private ModuleConfig moduleConfig;

	private PaymentPoint paymentPoint;

	/**
	 * Set by getPaymentPoint and used by doPay. Cleared by onPayResult and parseModuleInfo.
	 */
	public PayModule currentModule;

	/**
	 * A channel is cached only after loadCodesFromFile succeeds, so a channel that failed is built
	 * again on the next call.
	 */
	private Map<ModuleType, PayModule> moduleCache = new HashMap<ModuleType, PayModule>();

	/**
	 * Blocks a second doPay until onPayResult arrives.
	 */
	private boolean running = false;

	public final ModuleConfig getModuleConfig() {
		return this.moduleConfig;
	}

	public final PaymentPoint getPaymentPoint(String payIdText) {
		// Non-numeric text gives pay id 0.
		int payId = parsePayId(payIdText);
		this.paymentPoint = null;

		for (int i = 0; i < this.moduleIds.size(); i++) {

			long moduleId = this.moduleIds.get(i);
			boolean isSubModuleAvailable = false;
			PayUtils.log("isSubModuleAvailable iMod = " + moduleId);

			if (moduleId == ModuleIds.idOf(ModuleType.SMS)) {
				PayUtils.log("isSubModuleAvailable iMod  SMS_MOD ");
				this.currentModule = this.moduleCache.get(ModuleType.SMS);
				if (this.currentModule == null) {
					this.currentModule = new SmsPayChannel(this.payContext);
					this.currentModule.bindProviders(this.payConfig,
							this.payOptions);
					if (!this.currentModule
							.loadCodesFromFile(this.payConfig.getCodePath())) {
						PayUtils.log("isSubModuleAvailable loadPayConfig  return false ");
						continue;
					}
					this.moduleCache.put(ModuleType.SMS, this.currentModule);
				}

			} else if (moduleId == ModuleIds.idOf(ModuleType.CMCC)) {
				PayUtils.log("isSubModuleAvailable iMod  CMCC_MOD ");
				this.currentModule = this.moduleCache.get(ModuleType.CMCC);
				if (this.currentModule == null) {
					this.currentModule = new CmccPayChannel(this.payContext);
					this.currentModule.bindProviders(this.payConfig,
							this.payOptions);
					if (!this.currentModule
							.loadCodesFromFile(this.payConfig.getCodePath())) {
						PayUtils.log("isSubModuleAvailable loadPayConfig  return false ");
						continue;
					}
					this.moduleCache.put(ModuleType.CMCC, this.currentModule);
				}
			} else if (moduleId == ModuleIds.idOf(ModuleType.WAP)) {
				PayUtils.log("isSubModuleAvailable iMod  WAP_MOD ");
				this.currentModule = this.moduleCache.get(ModuleType.WAP);
				if (this.currentModule == null) {
					// Unlike the other channels, WapModule gets no providers bound.
					this.currentModule = new WapModule();
					if (!this.currentModule
							.loadCodesFromFile(this.payConfig.getCodePath())) {
						PayUtils.log("isSubModuleAvailable loadPayConfig  return false ");
						continue;
					}
					this.moduleCache.put(ModuleType.WAP, this.currentModule);
				}
			}
			PayUtils.log("isSubModuleAvailable payId = " + payId);

			// After the loop, this holds what the last module that loaded its codes returned.
			this.paymentPoint = this.currentModule.getPaymentPoint(payId);

			if (this.paymentPoint == null) {
				PayUtils.log("isSubModuleAvailable curPaymentPoint  return false ");
			} else {
				boolean isAllowPay = true;
				if (moduleId != ModuleIds.idOf(ModuleType.WAP)) {
					// check the day and month totals recorded for the user against the limits
					int price = this.paymentPoint.price
							+ this.currentModule.getPendingTotal();
					// Price is the point price plus the channel's pending total, for example 200 +
					// 100 = 300.
					UserRecord record = PayHelper.getUserRecord();
					PayUtils.log("UserRecordUtils isAllowPayment price = " + price);
					Calendar now = Calendar.getInstance();
					now.setTimeInMillis(System.currentTimeMillis());
					PayUtils.log("UserRecordUtils getRecordDayValue record year = " + record.year
							+ " month = " + record.month + " day = " + record.day);
					PayUtils.log("UserRecordUtils getRecordDayValue cur year = " + now.get(Calendar.YEAR)
							+ " month = " + now.get(Calendar.MONTH) + " day = "
							+ now.get(Calendar.DAY_OF_MONTH));
					// The recorded day total counts only when its year, month and day match today,
					// otherwise it is 0. Calendar.MONTH is zero-based, so record.month must use
					// the same base.
					int dayValue;
					if (now.get(Calendar.YEAR) == record.year && now.get(Calendar.MONTH) == record.month
							&& now.get(Calendar.DAY_OF_MONTH) == record.day) {
						dayValue = record.dayTotal;
					} else {
						dayValue = 0;
					}
					PayUtils.log("UserRecordUtils isExceedDayLimit dayValue = " + dayValue);
					int dayLimit = PaymentLimits.getInstance().getDayLimit();
					// A limit of -1 is never exceeded, and 0 always is. With 3000, a dayValue of
					// 2800 and a price of 300, 3100 > 3000, so the day limit is exceeded.
					boolean exceedDay = dayLimit != -1
							&& (dayLimit == 0 || dayValue + price > dayLimit);
					PayUtils.log("UserRecordUtils isExceedDayLimit r = " + exceedDay);
					// The month is checked only after the day check passes. The month total counts
					// only for the same year and month.
					if (!exceedDay) {
						Calendar monthNow = Calendar.getInstance();
						monthNow.setTimeInMillis(System.currentTimeMillis());
						int monthValue;
						if (monthNow.get(Calendar.YEAR) == record.year
								&& monthNow.get(Calendar.MONTH) == record.month) {
							monthValue = record.monthTotal;
						} else {
							monthValue = 0;
						}
						PayUtils.log("UserRecordUtils isExceedMonthLimit monthValue = " + monthValue);
						int monthLimit = PaymentLimits.getInstance().getMonthLimit();
						// With a limit of 10000, a monthValue of 9500 and a price of 300, 9800 ≤
						// 10000, so payment is allowed.
						boolean exceedMonth = monthLimit != -1
								&& (monthLimit == 0 || monthValue + price > monthLimit);
						PayUtils.log("UserRecordUtils isExceedMonthLimit r = " + exceedMonth);
						if (!exceedMonth) {
							PayUtils.log("UserRecordUtils isAllowPayment return true");
						} else {
							PayUtils.log("UserRecordUtils isAllowPayment return false");
							isAllowPay = false;
						}
					} else {
						PayUtils.log("UserRecordUtils isAllowPayment return false");
						isAllowPay = false;
					}
				}

				if (!isAllowPay) {
					// Drops the selection. A later module or the WAP fallback below may set it
					// again.
					this.currentModule = null;
					PayUtils.log("isSubModuleAvailable isAllowPayment  return false ");
				} else if (!this.currentModule.prepareCode(this.paymentPoint)) {
					PayUtils.log("isSubModuleAvailable prepareCode  return false ");
				} else {
					isSubModuleAvailable = true;
					PayUtils.log("isSubModuleAvailable prepareCode  return true ");
				}
			}
			if (!isSubModuleAvailable) {
				continue;
			}
			// The first module whose point passes the limits and prepareCode wins.
			return this.paymentPoint;
		}

		// Reached when no module succeeded. Null is returned if no point was found or the module
		// config is absent.
		if ((this.paymentPoint == null) || (this.moduleConfig == null)) {
			return null;
		}

		// no sub module accepted the payment point: fall back to the wap module
		this.currentModule = new WapModule();
		PayUtils.log("getAPaymentPoint subModules  wapmodule ");
		String reason = "";
		// The first entry with a matching pay id supplies the reason. If none matches, the reason
		// stays empty.
		Iterator<ModuleEntry> iterator = this.moduleConfig.entries.iterator();
		while (iterator.hasNext()) {
			ModuleEntry entry = iterator.next();
			if (entry.payId == payId) {
				reason = entry.reason;
				break;
			}
		}
		// Changes the description on the point object itself, prefixing the reason and an
		// ideographic full stop.
		this.paymentPoint.description = (reason + "。" + this.paymentPoint.description);

		return this.paymentPoint;
	}

	/**
	 * Returns false when a payment is running, no module is selected or startPay refuses. On
	 * success the result comes back through onPayResult.
	 */
	public final boolean doPay(PaymentPoint point,
			PayCallback callback) {
		boolean isSuccess = false;
		PayUtils.log("APM doPay isRunning = " + this.running);
		if (this.running) {
			return isSuccess;
		}
		this.callback = callback;
		PayUtils.log("APM doPay subModules = " + this.currentModule);
		if (this.currentModule == null
				|| !(this.currentModule.startPay(point, this))) {
			PayUtils.log("APM doPay subModules return false");
			// The callback is dropped on failure, so no later result is forwarded to it.
			this.callback = null;
		} else {
			this.running = true;
			PayUtils.log("APM doPay subModules return true");
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * True only when the first listed module is WAP.
	 */
	public final boolean isWapFirst() {
		if (this.moduleIds.isEmpty()) {
			return false;
		} else {
			return this.moduleIds.get(0) == ModuleIds
					.idOf(ModuleType.WAP);
		}
	}

	/**
	 * Any parse failure, including null, yields 0.
	 */
	public static int parsePayId(String payIdText) {
		try {
			return Integer.parseInt(payIdText);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Layout: a skipped long, an int count, that many module id longs and a trailing long. The
	 * returned position is where ModuleConfig parsing starts. For example, ids SMS, an unknown id
	 * and WAP give the list [SMS, WAP], with the unknown id consumed but not kept.
	 */
	private int parseModuleInfo(byte[] content, int start, int end) {
		ByteReader reader = new ByteReader(content, start, end);
		reader.readLong();
		this.currentModule = null;
		this.moduleIds.clear();
		int entryCount = reader.readInt();
		for (int i = 0; i < entryCount; i++) {
			long moduleId = reader.readLong();
			if (moduleId == ModuleIds.idOf(ModuleType.SMS)) {
				PayUtils.log("APM parse parseModuleInfo SMS_MOD");
				this.moduleIds.add(moduleId);
			} else if (moduleId == ModuleIds.idOf(ModuleType.CMCC)) {
				PayUtils.log("APM parse parseModuleInfo CMCC_MOD");
				this.moduleIds.add(moduleId);
			} else if (moduleId == ModuleIds.idOf(ModuleType.WAP)) {
				this.moduleIds.add(moduleId);
				PayUtils.log("APM parse parseModuleInfo WAP_MOD");
			}
		}
		reader.readLong();
		return reader.position;
	}

	/**
	 * moduleConfig is replaced before reading, so after a failure it is an empty new ModuleConfig
	 * rather than the previous one.
	 */
	public final boolean loadModuleConfig(Context context) {
		boolean isSuccess = false;
		FileInputStream fis = null;
		try {
			this.moduleConfig = new ModuleConfig();
			String fileName = ModuleIds.hash(PayUtils.getAppKey(context)) + ".P1";

			File file = new File(PayUtils.getDataDir(), fileName);
			long len = file.length();

			byte[] content = new byte[(int) len];
			fis = new FileInputStream(file);
			fis.read(content);
			int loc = parseModuleInfo(content, 0, (int) len);
			this.moduleConfig.parse(content, loc, (int) len);

			isSuccess = true;
		} catch (Exception e) {
			PayUtils.logError(e);
		} finally {
			PayUtils.closeQuietly(fis);
		}
		return isSuccess;
	}

	@Override
	public final void onPayResult(boolean success) {
		// Reset before forwarding, so the callback may start another payment.
		this.running = false;
		PayUtils.logWithTag("APMag", " callback isRunning= " + this.running);
		if (this.callback != null) {
			this.callback.onPayResult(success);
			this.callback = null;
		}
		// A fresh getPaymentPoint is needed before the next doPay succeeds.
		this.currentModule = null;
	}
}
