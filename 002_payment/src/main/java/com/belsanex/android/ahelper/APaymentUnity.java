/*
 * Passes setPaid straight on to APayment, so both write the same preferences file.
 */
package com.belsanex.android.ahelper;

import android.content.Context;

/**
 * The entry point for Unity games.
 */
public final class APaymentUnity {

	@Deprecated
	public static void setPaid(Context context, String payId, boolean paid) {
		APayment.setPaid(context, payId, paid);
	}
}
