/*
 * Holds a payment's placeholder parameters; setParams clears the map, then copies the given
 * entries in, so null leaves it empty.
 */
package com.belsanex.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of the payment in progress, keyed as they appear in pay codes (such as "@CHARGE").
 */
public class PayOptions {

	public final Map<String, Object> params = new HashMap<String, Object>();

	public final void setParams(Map<String, Object> values) {
		this.params.clear();
		if (values != null) {
			this.params.putAll(values);
		}
	}
}
