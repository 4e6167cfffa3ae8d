/*
 * Parses a window of bytes into ModuleEntry objects and appends them to entries. A short or
 * malformed window ends in IndexOutOfBoundsException from ByteReader after any earlier entries
 * were added.
 */
package com.belsanex.payment;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries that follow the module list in the ".P1" file.
 */
public class ModuleConfig {

	public final List<ModuleEntry> entries = new ArrayList<ModuleEntry>();

	/**
	 * An entry count, then for each entry an int pay id and a reason with a two-byte length.
	 */
	public final void parse(byte[] content, int start, int end) {
		ByteReader reader = new ByteReader(content, start, end);
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			int payId = reader.readInt();
			this.entries.add(new ModuleEntry(payId, reader.readString(-1, 2)));
		}
	}
}
