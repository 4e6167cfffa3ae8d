/*
 * Holds one pay code's price, code text and description in public, mutable fields.
 */
package com.belsanex.payment;

/**
 * One priced pay code.
 */
public class PaymentPoint {

	public int price;

	public String code;

	public String description;

	public PaymentPoint(int price, String code, String description) {
		this.price = price;
		this.code = code;
		this.description = description;
	}
}
