/*
 * Reads fixed-size numbers and length-prefixed UTF-8 strings in order from a window of a byte
 * array. Each read checks the bytes it needs against end before it moves position, and throws
 * IndexOutOfBoundsException when they fall short.
 */
package com.belsanex.payment;

import java.nio.charset.StandardCharsets;

/**
 * Reads big-endian values from a byte array between a start and an end index. position is the
 * absolute index of the next byte.
 */
public final class ByteReader {

	public int position;

	private final byte[] content;

	private final int end;

	public ByteReader(byte[] content) {
		this(content, 0, content.length);
	}

	public ByteReader(byte[] content, int start, int end) {
		this.content = content;
		this.position = start;
		this.end = end;
	}

	private long read(int length) {
		require(length);
		long value = 0;
		for (int i = 0; i < length; i++) {
			// Big-endian: each byte shifts the value up eight bits, and & 0xff stops sign
			// extension, so bytes 0x01 0xFF give 511.
			value = (value << 8) | (this.content[this.position++] & 0xff);
		}
		return value;
	}

	private void require(int length) {
		// The negative check catches a length taken from the data, such as a negative int passed
		// in as a string length.
		if (length < 0 || this.position + length > this.end) {
			throw new IndexOutOfBoundsException("need " + length + " bytes at " + this.position);
		}
	}

	public long readLong() {
		return read(8);
	}

	public int readInt() {
		return (int) read(4);
	}

	public short readShort() {
		return (short) read(2);
	}

	public byte readByte() {
		return (byte) read(1);
	}

	/**
	 * A length of -1 reads the length first, as a big-endian number of lengthBytes bytes. The text
	 * is UTF-8.
	 */
	public String readString(int length, int lengthBytes) {
		if (length == -1) {
			length = (int) read(lengthBytes);
		}
		require(length);
		String text = new String(this.content, this.position, length, StandardCharsets.UTF_8);
		this.position += length;
		return text;
	}

	public void skip(int length) {
		require(length);
		this.position += length;
	}
}
