package com.renrolor.util;

/**
 * Hex text to bytes and back, as the MACs travel in XLW packets (12 hex digits, 6 bytes).
 */
public class XlwString {

	public static void HexString2Bytes(String hex, byte[] dst, int offset) {
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			dst[offset + i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
		}
	}

	public static String Bin2HexStr(byte[] data, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + len; i++) {
			sb.append(String.format("%02X", data[i]));
		}
		return sb.toString();
	}
}
