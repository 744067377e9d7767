/*
 * Writes two upper-case hex digits per byte and a newline after every sixteenth; trim drops the
 * final separator, so {0x0A, 0xFF} gives "0A FF".
 */
package com.ixlerex.push.utils;

public class StringUtil {

	/** Hex bytes separated by spaces, 16 to a line; "" for null or empty. */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02X", bytes[i] & 0xff));
			sb.append((i % 16 == 15) ? '\n' : ' ');
		}
		return sb.toString().trim();
	}
}
