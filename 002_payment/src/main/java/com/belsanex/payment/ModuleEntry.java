/*
 * A fixed pair of a pay id and its reason text, built by ModuleConfig.parse.
 */
package com.belsanex.payment;

/**
 * The reason shown for a pay id when its payment falls back to WAP.
 */
public class ModuleEntry {

	public final int payId;

	public final String reason;

	public ModuleEntry(int payId, String reason) {
		this.payId = payId;
		this.reason = reason;
	}
}
