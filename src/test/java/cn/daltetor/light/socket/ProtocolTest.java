/*
 * Checks RuiyinProtocol's 11-byte frames and their parsing, then how the managers join frames
 * split across reads and which discovered devices they add. Per the asserts, a frame is fe 35 96,
 * a command byte (1 query, 2 query response, 3 turn on), a two-colour flag byte, a power byte,
 * kcct as two big-endian bytes, brightness, and a fixed 01 02 tail. mMulti is the application's
 * multi-channel manager, reached through a static getter.
 */
package cn.daltetor.light.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.falconeyes.LightApplication;
import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.ruiyin.RuiyinProtocol;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	RuiyinProtocol mProtocol = new RuiyinProtocol();
	SocketManager mMulti = LightApplication.getMultiChannelManager();

	/**
	 * Takes ints so that values such as 0xfe need no casts; the cast keeps the low 8 bits, so 0xff
	 * becomes -1.
	 */
	static byte[] frame(int... bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = (byte) bytes[i];
		}
		return data;
	}

	@Test
	public void framesForQueryAndTurnOn() {
		Light light = new Light();
		light.setSingleColor(false);
		light.setKcct((short) 4000);
		light.setBrightness((byte) 80);
		// A query carries zeros after the command byte, whatever state the light is in.
		assertArrayEquals(frame(0xfe, 0x35, 0x96, 1, 0, 0, 0, 0, 0, 1, 2), mProtocol.queryState(light));
		// 4000 is 0x0fa0, hence bytes 0f a0. turnOn also sets the light's power, which the next
		// line checks.
		assertArrayEquals(frame(0xfe, 0x35, 0x96, 3, 0xff, 0xff, 0x0f, 0xa0, 80, 1, 2), mProtocol.turnOn(light, true));
		assertTrue(light.isPower());
		light.setSingleColor(true);
		// Turning off sends zeros for both flags, kcct and brightness.
		assertArrayEquals(frame(0xfe, 0x35, 0x96, 3, 0, 0, 0, 0, 0, 1, 2), mProtocol.turnOn(light, false));
		assertFalse(light.isPower());
		// For a light that is off, updateState gives the same frame as turnOn(false).
		assertArrayEquals(mProtocol.turnOn(light, false), mProtocol.updateState(light));
	}

	@Test
	public void parseReadsTheStateOfAQueryResponse() {
		Light light = new Light();
		// parse returns the command byte of a response, here 2, when given all 11 bytes.
		assertEquals(2, mProtocol.parse(mMulti, light, frame(0xfe, 0x35, 0x96, 2, 0xff, 0xff, 0x0f, 0xa0, 60, 1, 2), 11));
		assertEquals(4000, light.getKcct());
		assertEquals(60, light.getBrightness());
		assertFalse(light.isSingleColor());
		// A zero two-colour byte marks the light single-colour, and its kcct reads as 5500
		// although the frame carries 0f a0 (4000).
		mProtocol.parse(mMulti, light, frame(0xfe, 0x35, 0x96, 2, 0, 0xff, 0x0f, 0xa0, 30, 1, 2), 11);
		assertEquals(5500, light.getKcct());
		assertTrue(light.isSingleColor());
		// A zero power byte turns the light off, and the kcct 13 88 (5000) and brightness 10 in
		// the frame are ignored, so 5500 and 30 stay.
		mProtocol.parse(mMulti, light, frame(0xfe, 0x35, 0x96, 2, 0xff, 0, 0x13, 0x88, 10, 1, 2), 11);
		assertFalse(light.isPower());
		assertEquals(5500, light.getKcct());
		assertEquals(30, light.getBrightness());
		// Command 3 is not a response: parse returns -1 and applies nothing.
		assertEquals(-1, mProtocol.parse(mMulti, light, frame(0xfe, 0x35, 0x96, 3, 0xff, 0xff, 0, 0, 99, 1, 2), 11));
		assertEquals(30, light.getBrightness());
	}

	@Test
	public void framesSplitAcrossReadsAreJoined() {
		MultiChannelSocketManager multi = (MultiChannelSocketManager) mMulti;
		Light light = multi.getLightManager().addLight((byte) -1, "AA", "127.0.0.2");
		LightSocketClient.LightChannel channel = LightSocketClient.openChannel(LightApplication.getInstance(), light);
		// The leading 0x77 is a stray byte before the header. The first read gives 5 bytes (77 fe
		// 35 96 02), too few for a frame, so nothing changes; the second read of the other 7
		// completes it, and 13 88 gives 5000 K at brightness 42.
		byte[] response = frame(0x77, 0xfe, 0x35, 0x96, 2, 0xff, 0xff, 0x13, 0x88, 42, 1, 2);
		multi.onRecv(channel, response, 5);
		assertEquals(0, light.getBrightness());
		multi.onRecv(channel, java.util.Arrays.copyOfRange(response, 5, 12), 7);
		assertEquals(42, light.getBrightness());
		assertEquals(5000, light.getKcct());
		SocketManager single = LightApplication.getSingleChannelManager();
		Light only = single.getLightManager().getLight(0);
		// The single-channel manager joins a 5-byte read and a 6-byte read the same way and
		// applies the frame to its one placeholder light.
		single.onRecvData(frame(0xfe, 0x35, 0x96, 2, 0xff), 5);
		single.onRecvData(frame(0xff, 0x0f, 0xa0, 70, 1, 2), 6);
		assertEquals(70, only.getBrightness());
		assertEquals(4000, only.getKcct());
	}

	@Test
	public void onlyYkLedLightsAreAddedOnceAndNamedFromTheirMac() {
		// The config saved under the MAC supplies the name the light gets when it is added.
		Utils.saveStringConfig(LightApplication.getInstance(), "ACCF23A00009", "Hall");
		// Capability "yk.plug" and an empty capability are ignored. Only "yk.led" adds a light,
		// and the same MAC reported by both search and smart config is added once, with port 5000
		// although no callback passes a port.
		mMulti.mDevListener.onSearchFound("ACCF23A00008", "127.0.0.8", "1.0", "yk.plug", "P");
		mMulti.mDevListener.onSmartFound("ACCF23A00007", "127.0.0.7", "1.0", "");
		assertEquals(0, mMulti.getLightManager().getLightCount());
		mMulti.mDevListener.onSearchFound("ACCF23A00009", "127.0.0.9", "1.0", "yk.led", "L");
		mMulti.mDevListener.onSmartFound("ACCF23A00009", "127.0.0.9", "1.0", "yk.led");
		assertEquals(1, mMulti.getLightManager().getLightCount());
		Light light = mMulti.getLightManager().getLight(0);
		assertEquals("Hall", light.getName());
		assertEquals(5000, light.getPort());
	}
}
