/*
 * Turns text into a hex string and back by XOR-ing each byte with a repeating key. encrypt and
 * decrypt must use the same secretKey and the same 23-position key cycle for the output to
 * round-trip.
 */
package com.dratetix.passenger.util;

/**
 * 按位异或后转为十六进制字符串
 */
public class AES {

	// 23 characters, shared with the server; TFApplication sets it from the settings (R.string.aes_key)
	public static String secretKey = "";

	/**
	 * Precondition: secretKey must hold at least 23 characters, because indexKey runs from 0 to 22
	 * before wrapping.
	 */
	public static String encrypt(String content) {
		try {
			// Re-reads the UTF-8 bytes as ISO-8859-1, so each char holds one byte value from 0 to
			// 255. For example, a two-byte character becomes two chars.
			content = new String(content.getBytes("UTF-8"), "iso-8859-1");
		} catch (Exception e1) {
		}
		char[] ch = new char[content.length()];
		int indexKey = 0;

		for (int i = 0; i < content.length(); i++) {
			if (indexKey == 23) {
				indexKey = 0;
			}
			ch[i] = (char) (content.charAt(i) ^ secretKey.charAt(indexKey));
			indexKey++;
		}
		String tempStr = "";
		for (int i = 0; i < ch.length; i++) {
			int num = ch[i];
			String line = Integer.toHexString(num);
			// Pads single-digit values so each char takes two hex digits. For example, 10 gives
			// "a", which is written as "0a".
			if (line.length() == 1) {
				tempStr += "0" + line;
			} else {
				tempStr += line;
			}
		}
		return tempStr;
	}

	public static String decrypt(String content) {
		char[] ch_sub = new char[content.length() / 2];
		int indexKey = 0;
		// Reads two hex digits per char; with an odd-length input the trailing digit is ignored.
		for (int i = 0; i < content.length() / 2; i++) {
			if (indexKey == 23) {
				indexKey = 0;
			}

			// A pair that is not valid hex throws NumberFormatException, which is not caught here.
			int newInt = Integer.valueOf(
					content.substring(i * 2, i * 2 + 2), 16);
			char newChar = (char) newInt;
			ch_sub[i] = (char) (newChar ^ secretKey.charAt(indexKey));
			indexKey++;
		}
		String temp = "";
		try {
			// Reverses the mapping made in encrypt. If it throws, the empty temp is returned.
			temp = new String(String.valueOf(ch_sub).getBytes("iso-8859-1"),
					"UTF-8");
		} catch (Exception e) {
		}
		return temp;

	}
}
