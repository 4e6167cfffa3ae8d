/*
 * Pays for a pay id through one PaymentManager per application context: it loads the module
 * config, looks up the pay id's point and hands it to doPay. Every refusal on the way reaches the
 * listener as Failure at once. Paid flags are kept per pay id in private shared preferences, apart
 * from the payment flow.
 */
package com.belsanex.android.ahelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsanex.a.a.p.APaymentResult;
import com.belsanex.a.a.p.IPaymentResultListener;
import com.belsanex.payment.PayCallback;
import com.belsanex.payment.PayConfig;
import com.belsanex.payment.PayContext;
import com.belsanex.payment.PayOptions;
import com.belsanex.payment.PayUtils;
import com.belsanex.payment.PaymentLimits;
import com.belsanex.payment.PaymentManager;
import com.belsanex.payment.PaymentPoint;

import java.util.Map;

/**
 * The payment SDK's entry point. One PaymentManager serves the application.
 */
public final class APayment {

	private static final String PREFERENCES = "APayment";

	private static Context application;

	private static PaymentManager manager;

	private static PayOptions payOptions;

	/**
	 * Pays for a pay id through the first module that accepts it. A non-null desc replaces the
	 * point's description. The listener hears Success or Failure once; every refusal is a Failure.
	 */
	@Deprecated
	public static void pay(Context context, String payId, final IPaymentResultListener listener,
			String desc, Map<String, Object> params) {
		PayUtils.init(context);
		Context app = context.getApplicationContext();
		// A different application context rebuilds the manager, options and bindings, so a manager
		// stays tied to one application context; bind fills the manager's @ConfigBinding fields.
		if (manager == null || application != app) {
			application = app;
			manager = new PaymentManager();
			payOptions = new PayOptions();
			new PayContext(app, new PayConfig(app), payOptions).bind(manager);
		}
		PaymentPoint point = null;
		// The params are set and the point looked up only when the limits are on and the module
		// config loads; otherwise point stays null and the listener hears Failure below.
		if (PaymentLimits.getInstance().isEnabled() && manager.loadModuleConfig(context)) {
			payOptions.setParams(params);
			point = manager.getPaymentPoint(payId);
		}
		if (point != null && desc != null) {
			point.description = desc;
		}
		// When doPay returns true the callback gives the answer; when it returns false, or no
		// point was found, the listener hears Failure here instead.
		boolean started = point != null && manager.doPay(point, new PayCallback() {
			@Override
			public void onPayResult(boolean success) {
				listener.onPaymentCompleted(success ? APaymentResult.Success : APaymentResult.Failure);
			}
		});
		if (!started) {
			listener.onPaymentCompleted(APaymentResult.Failure);
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean isPaid(Context context, String payId) {
		// False for a pay id that was never set.
		return preferences(context).getBoolean(payId, false);
	}

	@Deprecated
	public static void setPaid(Context context, String payId, boolean paid) {
		preferences(context).edit().putBoolean(payId, paid).apply();
	}
}
