package com.renrolor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The relay client against this test's own UDP socket as its server. */
@RunWith(RobolectricTestRunner.class)
public class XlwClientAppTest {
	static final String MAC = "ACCF23A00001";
	static boolean sStarted;
	DatagramSocket mServer;
	LinkedBlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
	XlwClientApp mClient = XlwClientApp.getInstance();

	@Before
	public void setUp() throws Exception {
		mServer = new DatagramSocket(26000, InetAddress.getByName("127.0.0.1"));
		mServer.setSoTimeout(2000);
		// The server address is set before the client starts, so the client's packets come to this
		// socket.
		mClient.m_server = "127.0.0.1";
		mClient.SetAppClientListener(new XlwClientApp.XlwClientAppListener() {
			public void onSendError(String mac, int sn, int errCode) {
				mEvents.add("error " + mac + " " + sn + " " + errCode);
			}

			public void onReceive(String mac, byte[] data, int length) {
				mEvents.add("receive " + mac + " " + new String(data, 0, length));
			}
		});
		// The client is a singleton, so only the first test starts it; later tests reuse its
		// threads with a freshly bound server socket.
		if (!sStarted) {
			sStarted = true;
			mClient.start();
		}
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	DatagramPacket receive() throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		mServer.receive(packet);
		return packet;
	}

	void reply(DatagramPacket to, int msg, int sn, String payload) throws Exception {
		// Only the type, the sequence number and the MAC are filled in; the other header bytes up
		// to offset 24 stay zero.
		byte[] data = new byte[24 + payload.length()];
		data[0] = (byte) msg;
		data[1] = (byte) sn;
		XlwString.HexString2Bytes(MAC, data, 2);
		System.arraycopy(payload.getBytes(), 0, data, 24, payload.length());
		mServer.send(new DatagramPacket(data, data.length, to.getSocketAddress()));
	}

	@Test
	public void sendIsResentUntilTheServerAnswersItsNumber() throws Exception {
		// A 6-character MAC is refused with -2. A second send to a MAC that still has a send
		// waiting for its answer gets -1.
		assertEquals(-2, mClient.DoSend("ACCF23", new byte[] { 1 }, 1));
		int sn = mClient.DoSend(MAC, new byte[] { 7, 8 }, 2);
		assertTrue(sn > 0);
		assertEquals(-1, mClient.DoSend(MAC, new byte[] { 1 }, 1));
		DatagramPacket first = receive();
		byte[] expected = new byte[26];
		expected[0] = 0x14;
		expected[1] = (byte) sn;
		XlwString.HexString2Bytes(MAC, expected, 2);
		expected[24] = 7;
		expected[25] = 8;
		assertArrayEquals(expected, Arrays.copyOf(first.getData(), first.getLength()));
		long sent = System.currentTimeMillis();
		DatagramPacket again = receive();
		// The repeat arrives at least 400 ms after the first copy and keeps the same sequence
		// number.
		assertTrue(System.currentTimeMillis() - sent >= 400);
		assertEquals(sn, again.getData()[1] & 0xff);
		// An answer of type 21 with the wrong number doesn't stop the repeats, since another copy
		// still arrives. The right number stops them, which the 700 ms of silence confirms, and no
		// event is raised.
		reply(again, 21, sn + 1, "");
		receive();
		reply(again, 21, sn, "");
		Thread.sleep(100);
		mServer.setSoTimeout(700);
		try {
			receive();
			fail("sent again after its answer");
		} catch (SocketTimeoutException answered) {
		}
		assertNull(mEvents.poll());
		int next = mClient.DoSend(MAC, new byte[] { 1 }, 1);
		assertTrue(next > 0);
		// An answer of type 26 ends the send with error -11 passed to onSendError.
		reply(receive(), 26, next, "");
		assertEquals("error " + MAC + " " + next + " -11", mEvents.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void deviceMessagesAreAcknowledgedAndHandedOnOnce() throws Exception {
		int sn = mClient.DoSend(MAC, new byte[] { 1 }, 1);
		DatagramPacket request = receive();
		reply(request, 26, sn, "");
		// Drains the -11 event from the type 26 answer, so it can't be taken for a later event.
		mEvents.poll(2, TimeUnit.SECONDS);
		for (int i = 0; i < 2; i++) {
			// The same device message (type 24, number 99) is sent twice. Each copy gets a 24-byte
			// type-25 acknowledgement with number 99, but onReceive runs only once.
			reply(request, 24, 99, "on");
			DatagramPacket ack = receive();
			assertEquals(25, ack.getData()[0]);
			assertEquals(99, ack.getData()[1]);
			assertEquals(24, ack.getLength());
		}
		assertEquals("receive " + MAC + " on", mEvents.poll(2, TimeUnit.SECONDS));
		assertNull(mEvents.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void anUnansweredSendTimesOut() throws Exception {
		// A 300 ms timeout and a MAC the server never answers give error -10. The timeout is set
		// back to 10000 afterwards, since the singleton keeps it for the tests that follow.
		mClient.m_sendTimeout = 300;
		int sn = mClient.DoSend("ACCF23A00002", new byte[] { 1 }, 1);
		assertEquals("error ACCF23A00002 " + sn + " -10", mEvents.poll(3, TimeUnit.SECONDS));
		mClient.m_sendTimeout = 10000;
	}
}
