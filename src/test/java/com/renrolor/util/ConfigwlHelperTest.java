/*
 * Checks the smart-config packet built by ConfigwlHelper against a CRC-8 worked out bit by bit.
 * Per the asserts, the packet is a 12-byte preamble (eight 04 bytes, then 05 06 07 08), the SSID
 * length and bytes, the password length and bytes, the CRC split into two nibble bytes, and a
 * 4-byte tail of 09 0a 0b 0c.
 */
package com.renrolor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigwlHelperTest {

	/** CRC-8, reflected polynomial 0xE0, worked out bit by bit. */
	static byte crc8(byte[] data, int from, int to) {
		int crc = 0;
		for (int i = from; i < to; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				// Shifting right and XOR-ing 0xE0 when the low bit is set is the reflected form;
				// crc never leaves 8 bits.
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xE0 : crc >> 1;
			}
		}
		return (byte) crc;
	}

	@Test
	public void packetCarriesSsidPasswordAndChecksum() {
		byte[] packet = ConfigwlHelper.buildConfigPacket("Home".getBytes(), "secret");
		// For "Home" and "secret" this adds up to 30 bytes.
		assertEquals(12 + 1 + 4 + 1 + 6 + 2 + 4, packet.length);
		assertArrayEquals(new byte[] { 4, 4, 4, 4, 4, 4, 4, 4, 5, 6, 7, 8, 4, 'H', 'o', 'm', 'e', 6 },
				java.util.Arrays.copyOf(packet, 18));
		assertEquals("secret", new String(packet, 18, 6));
		// The CRC covers bytes 12 to 23, from the SSID length through the password, not the
		// preamble.
		byte crc = crc8(packet, 12, 24);
		assertEquals((crc & 0xf0) >> 4, packet[24]);
		assertEquals(crc & 0x0f, packet[25]);
		assertArrayEquals(new byte[] { 9, 10, 11, 12 }, java.util.Arrays.copyOfRange(packet, 26, 30));
		// A null SSID and password give two zero lengths and two zero CRC nibbles, since the CRC
		// of two zero bytes is 0.
		byte[] none = ConfigwlHelper.buildConfigPacket(null, null);
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 9, 10, 11, 12 }, java.util.Arrays.copyOfRange(none, 12, 20));
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++) {
			all[i] = (byte) i;
		}
		// All 256 byte values in one buffer test every table step of getCrc8 against the
		// reference.
		assertEquals(crc8(all, 0, 256), ConfigwlHelper.getCrc8(all, 256));
	}
}
