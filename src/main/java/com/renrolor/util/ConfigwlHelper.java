/*
 * Builds the byte packet that carries an SSID and a password between fixed header and trailer
 * bytes. A table-driven CRC-8 over the two length-prefixed fields is sent as two nibble bytes.
 */
package com.renrolor.util;

import java.nio.ByteBuffer;

public class ConfigwlHelper {
	// CRC-8 lookup table
	private static final byte __crc8_tbl[] = { 0, -111, -29, 114, 7, -106, -28,
			117, 14, -97, -19, 124, 9, -104, -22, 123, 28, -115, -1, 110, 27,
			-118, -8, 105, 18, -125, -15, 96, 21, -124, -10, 103, 56, -87, -37,
			74, 63, -82, -36, 77, 54, -89, -43, 68, 49, -96, -46, 67, 36, -75,
			-57, 86, 35, -78, -64, 81, 42, -69, -55, 88, 45, -68, -50, 95, 112,
			-31, -109, 2, 119, -26, -108, 5, 126, -17, -99, 12, 121, -24, -102,
			11, 108, -3, -113, 30, 107, -6, -120, 25, 98, -13, -127, 16, 101,
			-12, -122, 23, 72, -39, -85, 58, 79, -34, -84, 61, 70, -41, -91,
			52, 65, -48, -94, 51, 84, -59, -73, 38, 83, -62, -80, 33, 90, -53,
			-71, 40, 93, -52, -66, 47, -32, 113, 3, -110, -25, 118, 4, -107,
			-18, 127, 13, -100, -23, 120, 10, -101, -4, 109, 31, -114, -5, 106,
			24, -119, -14, 99, 17, -128, -11, 100, 22, -121, -40, 73, 59, -86,
			-33, 78, 60, -83, -42, 71, 53, -92, -47, 64, 50, -93, -60, 85, 39,
			-74, -61, 82, 32, -79, -54, 91, 41, -72, -51, 92, 46, -65, -112, 1,
			115, -30, -105, 6, 116, -27, -98, 15, 125, -20, -103, 8, 122, -21,
			-116, 29, 111, -2, -117, 26, 104, -7, -126, 19, 97, -16, -123, 20,
			102, -9, -88, 57, 75, -38, -81, 62, 76, -35, -90, 55, 69, -44, -95,
			48, 66, -45, -76, 37, 87, -58, -77, 34, 80, -63, -70, 43, 89, -56,
			-67, 44, 94, -49 };

	/**
	 * Runs the first len bytes of ptr through the table one at a time; len 0 returns 0.
	 */
	public static byte getCrc8(byte[] ptr, int len) {
		int pos = 0;
		byte crc8 = 0;
		while (len-- != 0) {
			// Bytes are signed, so the XOR gives -128..127; adding 256 and taking the remainder
			// maps it to index 0..255, so -1 reads entry 255.
			crc8 = __crc8_tbl[((crc8 ^ ptr[pos++]) + 256) % 256];

		}
		return crc8;
	}

	public static byte[] buildConfigPacket(byte[] SSID, String pass) {

		ByteBuffer bb = ByteBuffer.allocate(1024);

		int len;

		for (int i = 0; i < 8; i++) {
			bb.put((byte) 0x04);
		}

		bb.put((byte) 0x05).put((byte) 0x06).put((byte) 0x07).put((byte) 0x08);



		bb.put((byte) (SSID == null ? 0 : SSID.length));
		if (SSID != null) {

			bb.put(SSID);
		}


		// The length byte counts the encoded bytes, in the platform default charset, not the
		// characters.
		bb.put((byte) (pass == null ? 0 : pass.getBytes().length));
		if (pass != null) {
			byte[] passb = pass.getBytes();
			bb.put(passb);
		}

		// checksum covers everything after the 12-byte header
		len = bb.position() - 12;
		byte[] tmp = new byte[len];
		// Reading the body from offset 12 leaves the position at its end, so the checksum lands
		// right after it.
		bb.position(12);
		bb.get(tmp);


		byte crc8 = getCrc8(tmp, len);

		// checksum is sent as two nibbles
		bb.put((byte) ((crc8 & 0xF0) >> 4));
		// The 0xF0 mask clears the sign extension, so a checksum of 0xA5 goes out as 0x0A then
		// 0x05.
		bb.put((byte) (crc8 & 0x0F));



		bb.put((byte) 0x09).put((byte) 0x0a).put((byte) 0x0b)
				.put((byte) 0x0c);

		// With a 3-byte SSID and a 4-byte password the packet is 12+9+2+4=27 bytes; flip limits
		// the copy to what was written.
		bb.flip();
		byte[] ret = new byte[bb.remaining()];
		bb.get(ret);
		return ret;

	}

}
