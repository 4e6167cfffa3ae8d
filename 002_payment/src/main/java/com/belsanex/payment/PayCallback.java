/*
 * APayment.pay implements it inline and turns the boolean into Success or Failure.
 */
package com.belsanex.payment;

/**
 * Receives the result of one payment.
 */
public abstract class PayCallback {

	public abstract void onPayResult(boolean success);
}
