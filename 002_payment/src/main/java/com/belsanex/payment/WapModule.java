/*
 * A PayModule of type WAP, built with no PayContext.
 */
package com.belsanex.payment;

/**
 * Pays over WAP; needs no SIM.
 */
public class WapModule extends PayModule {

	public WapModule() {
		super(ModuleType.WAP, null);
	}
}
