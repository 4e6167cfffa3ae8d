/*
 * Public mutable fields only; nothing ties the totals to the stored date.
 */
package com.belsanex.payment;

/**
 * The paid totals of the day and month the record is dated. month is zero-based, as in Calendar.
 */
public class UserRecord {

	public int year;

	public int month;

	public int day;

	public int dayTotal;

	public int monthTotal;
}
