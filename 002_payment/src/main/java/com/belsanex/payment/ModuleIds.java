/*
 * Multiplies by 31 and adds each char in a long, starting from a fixed seed; overflow wraps, and
 * an empty name gives the seed itself.
 */
package com.belsanex.payment;

/**
 * Ids of modules and file names are 64-bit hashes of their names.
 */
public final class ModuleIds {

	public static long hash(String text) {
		long hash = 1125899906842597L;
		for (int i = 0; i < text.length(); i++) {
			hash = 31 * hash + text.charAt(i);
		}
		return hash;
	}

	public static long idOf(ModuleType type) {
		return hash(type.name());
	}
}
