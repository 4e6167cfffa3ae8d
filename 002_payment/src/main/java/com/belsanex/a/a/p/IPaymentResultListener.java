/*
 * Passed to APayment.pay, which answers it once per payment started.
 */
package com.belsanex.a.a.p;

/**
 * Told once how a payment ended.
 */
public interface IPaymentResultListener {

	void onPaymentCompleted(APaymentResult result);
}
