/*
 * XORs each byte into a new array, so decoding twice with one key gives back the input; only the
 * key's low eight bits count.
 */
package com.belsanex.payment;

/**
 * The command file's encoding: each byte is XORed with a key.
 */
public final class ByteDecoder {

	public static byte[] decode(byte[] content, int key) {
		byte[] result = new byte[content.length];
		for (int i = 0; i < content.length; i++) {
			result[i] = (byte) (content[i] ^ key);
		}
		return result;
	}
}
