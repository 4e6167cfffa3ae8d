/*
 * Holds one module's payment points, loaded from the .P2 file, and the sum of the prices still
 * waiting on the carrier. A caller loads the codes, takes a copy of a point and has prepareCode
 * fill in option values and check the SIM, then passes it to startPay. The carrier's answer
 * updates the pending sum and the paid record before the callback runs. Options arrive through
 * bindProviders; until then prepareCode leaves the placeholders as they are.
 */
package com.belsanex.payment;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import carrier.CarrierBilling;

/**
 * A payment module: its pay codes, read from the ".P2" file, and the charges it has started.
 */
public abstract class PayModule {

	private final ModuleType type;

	/** Null for modules that need no SIM. */
	private final PayContext payContext;

	private PayOptions payOptions;

	private final Map<Integer, PaymentPoint> points = new HashMap<Integer, PaymentPoint>();

	private int pendingTotal = 0;

	protected PayModule(ModuleType type, PayContext payContext) {
		this.type = type;
		this.payContext = payContext;
	}

	public final void bindProviders(PayConfig payConfig, PayOptions payOptions) {
		this.payOptions = payOptions;
	}

	/**
	 * A count, then for each point an int pay id, an int price, then the code and the description,
	 * each with a two-byte length. False when the file can't be read.
	 */
	public final boolean loadCodesFromFile(String path) {
		try {
			ByteReader reader = new ByteReader(Files.readAllBytes(new File(path).toPath()));
			int count = reader.readInt();
			for (int i = 0; i < count; i++) {
				int payId = reader.readInt();
				int price = reader.readInt();
				String code = reader.readString(-1, 2);
				// A repeated pay id replaces the earlier point; an error part way through returns
				// false but keeps the points already stored.
				this.points.put(payId, new PaymentPoint(price, code, reader.readString(-1, 2)));
			}
			return true;
		} catch (Exception e) {
			PayUtils.logError(e);
			return false;
		}
	}

	/**
	 * A new copy of the point, or null when the pay id has none.
	 */
	public final PaymentPoint getPaymentPoint(int payId) {
		PaymentPoint point = this.points.get(payId);
		// A copy, so prepareCode's replacements never change the stored code and the point can be
		// prepared again.
		return point == null ? null : new PaymentPoint(point.price, point.code, point.description);
	}

	/**
	 * The prices of the charges started and not yet answered.
	 */
	public final int getPendingTotal() {
		return this.pendingTotal;
	}

	/**
	 * Replaces each "@KEY" of the options in the code with its value. False when the code is empty,
	 * or when the module needs a SIM and none is ready.
	 */
	public final boolean prepareCode(PaymentPoint point) {
		if (point.code == null || point.code.isEmpty()) {
			return false;
		}
		if (this.payContext != null) {
			TelephonyManager telephony = (TelephonyManager) this.payContext.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
				return false;
			}
		}
		if (this.payOptions != null) {
			for (Map.Entry<String, Object> option : this.payOptions.params.entrySet()) {
				// Each key is replaced as written, so a key "@CHARGE" with value 100 turns
				// "@CHARGE:@APPUSER" into "100:@APPUSER" until "@APPUSER" is replaced too.
				point.code = point.code.replace(option.getKey(), String.valueOf(option.getValue()));
			}
		}
		return true;
	}

	/**
	 * Hands the charge to the carrier. Its answer takes the price off the pending total, records a
	 * paid price for the limits, then reaches the callback.
	 */
	public final boolean startPay(final PaymentPoint point, final PayCallback callback) {
		// Added before the charge is handed over, so the sum counts it while the answer is
		// outstanding; the answer takes it off whether paid or not.
		this.pendingTotal += point.price;
		CarrierBilling.charge(this.type.name(), point.code, point.price, paid -> {
			this.pendingTotal -= point.price;
			if (paid) {
				PayHelper.addPaid(point.price);
			}
			callback.onPayResult(paid);
		});
		return true;
	}
}
