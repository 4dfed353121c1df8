package com.garvarix.license4j;

final class HexUtil {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private HexUtil() {
	}

	/**
	 * Decodes from a string encoded by {@link #encodeHex(byte[])}.
	 */
	static byte[] decodeHex(String str) {
		byte[] b = new byte[str.length() / 2];
		for (int i = 0; i < str.length();) {
			if (i + 1 >= str.length()) {
				throw new IllegalArgumentException();
			}
			b[i / 2] = (byte) (hexDigitValue(str.charAt(i)) << 4);
			b[i / 2] += hexDigitValue(str.charAt(i + 1));
			i += 2;
		}
		return b;
	}

	/**
	 * Encodes binary data using only upper-case hex digits.
	 */
	static String encodeHex(byte[] data) {
		StringBuffer hex = new StringBuffer(2 * data.length);
		for (int i = 0; i < data.length; i++) {
			hex.append(HEX_DIGITS[(data[i] >> 4) & 0xf]);
			hex.append(HEX_DIGITS[data[i] & 0xf]);
		}
		return hex.toString();
	}

	/**
	 * Returns the numerical value of the passed hex digit.
	 */
	private static byte hexDigitValue(char c) {
		if (c >= '0' && c <= '9') {
			return (byte) (c - '0');
		}
		if (c >= 'a' && c <= 'f') {
			return (byte) (c - 'a' + 10);
		}
		if (c >= 'A' && c <= 'F') {
			return (byte) (c - 'A' + 10);
		}
		throw new IllegalArgumentException();
	}
}
