/*
 * The outcomes IPaymentResultListener can hear; APayment.pay sends Success or Failure.
 */
package com.belsanex.a.a.p;

/**
 * The outcome of a payment.
 */
public enum APaymentResult {
	Success, Canceled, Failure, OutOfBanance
}
