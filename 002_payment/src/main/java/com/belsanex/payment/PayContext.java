/*
 * Carries the Android context, config and options, and sets them by reflection into the
 * @ConfigBinding fields of an object passed to bind.
 */
package com.belsanex.payment;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Holds the Android context and the providers that payment objects are bound to.
 */
public class PayContext {

	private final Context context;

	private final PayConfig payConfig;

	private final PayOptions payOptions;

	public PayContext(Context context, PayConfig payConfig, PayOptions payOptions) {
		this.context = context;
		this.payConfig = payConfig;
		this.payOptions = payOptions;
	}

	public final Context getContext() {
		return this.context;
	}

	/**
	 * Sets every @ConfigBinding field of the target to this context, the config or the options,
	 * whichever matches the field's type.
	 */
	public final void bind(Object target) {
		Object[] providers = { this, this.payConfig, this.payOptions };
		try {
			// getDeclaredFields covers the target's own class only, not its superclasses.
			for (Field field : target.getClass().getDeclaredFields()) {
				if (!field.isAnnotationPresent(ConfigBinding.class)) {
					continue;
				}
				// Every provider that fits the field's type is set in turn, so a field typed
				// Object ends up holding the last one, the options.
				for (Object provider : providers) {
					if (field.getType().isInstance(provider)) {
						field.setAccessible(true);
						field.set(target, provider);
					}
				}
			}
		} catch (IllegalAccessException e) {
			PayUtils.logError(e);
		}
	}
}
