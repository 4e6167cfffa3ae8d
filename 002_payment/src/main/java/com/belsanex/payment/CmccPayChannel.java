/*
 * A PayModule of type CMCC; because it passes a PayContext, prepareCode requires a ready SIM.
 */
package com.belsanex.payment;

/**
 * Pays through the CMCC carrier; needs a ready SIM.
 */
public class CmccPayChannel extends PayModule {

	public CmccPayChannel(PayContext payContext) {
		super(ModuleType.CMCC, payContext);
	}
}
