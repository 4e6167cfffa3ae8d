/*
 * A PayModule of type SMS bound to the given PayContext.
 */
package com.belsanex.payment;

/**
 * Pays by SMS; needs a ready SIM.
 */
public class SmsPayChannel extends PayModule {

	public SmsPayChannel(PayContext payContext) {
		super(ModuleType.SMS, payContext);
	}
}
