/*
 * Singleton worker thread that trades UDP messages with a server on port 26000 for devices named
 * by 12-character hex MACs. DoSend queues a request. run opens the socket, resends every queued
 * request each m_interval ms and polls for replies, and DoServerResponse acknowledges,
 * de-duplicates and matches those replies against the queue. A Timer started in the constructor
 * reports and drops requests left unanswered. Listener callbacks run on the worker or timer thread
 * with this object's lock held.
 */
package com.renrolor.util;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class XlwClientApp extends Thread {

	/**
	 * One queued request: tickReq is when it was queued, used for the timeout, and tickSnd is when
	 * it was last sent, used for resends.
	 */
	private class XlwAppCmd {
		byte[] req = new byte[128];
		String mac;
		int sn;
		long tickReq;
		long tickSnd;
		int req_len;
	}

	private class XlwAppDevice {
		String mac;
		int snRecv;
	}

	private static XlwClientApp instance = null;

	private ArrayList<XlwAppCmd> m_cmds = new ArrayList<XlwClientApp.XlwAppCmd>();
	private ArrayList<XlwAppDevice> m_devices = new ArrayList<XlwClientApp.XlwAppDevice>();
	private XlwClientAppListener m_listener = null;
	/**
	 * Volatile so that SetRunning called from another thread stops the loop in run.
	 */
	private volatile Boolean m_bRunning = true;
	private DatagramSocket m_socket = null;
	private int m_interval = 500;
	public String m_server = "appsrv.example";
	public int m_sendTimeout = 10000;
	private int m_sn = 0;
	private Timer myTimer;

	public interface XlwClientAppListener {
		void onSendError(String mac, int sn, int errCode);

		void onReceive(String mac, byte[] data, int length);
	}

	public void SetAppClientListener(XlwClientAppListener value) {
		m_listener = value;
	}

	public void SetRunning(Boolean value) {
		m_bRunning = value;
	}

	/**
	 * Only the timeout timer starts here; the socket exists only once the thread is started and
	 * run executes.
	 */
	private XlwClientApp() {
		MySetTimer();
	}

	public static XlwClientApp getInstance() {
		if (instance == null) {
			instance = new XlwClientApp();
		}
		return instance;

	}

	// m_cmds is shared by the callers of DoSend, the worker thread and the timer: each use of it
	// holds this object's lock.
	public synchronized int DoSend(String mac, byte[] data, int length) {

		// Returns -2 for a malformed MAC, -1 when that device already has a request queued, and
		// otherwise the new sequence number, which cycles 1..255.
		if (mac == null || mac.length() != 12) {
			return -2;
		}

		// only one pending command per device
		for (int i = 0; i < m_cmds.size(); i++) {
			if (m_cmds.get(i).mac.equals(mac)) {
				return -1;
			}
		}

		m_sn++;
		if (m_sn == 256) {
			m_sn = 1;
		}
		XlwAppCmd cmd = new XlwAppCmd();
		cmd.mac = mac;
		cmd.sn = m_sn;
		cmd.tickReq = System.currentTimeMillis();
		// With tickSnd 0 the next loop pass sends at once, since now minus 0 exceeds m_interval.
		cmd.tickSnd = 0;
		// Request layout: type 0x14 at byte 0, sequence at byte 1, MAC from byte 2, payload from
		// byte 24. A payload over 104 bytes does not fit the 128-byte buffer and arraycopy throws.
		cmd.req[0] = 0x14;
		cmd.req[1] = (byte) m_sn;
		XlwString.HexString2Bytes(mac, cmd.req, 2);
		System.arraycopy(data, 0, cmd.req, 24, length);
		cmd.req_len = 24 + length;
		m_cmds.add(cmd);

		return m_sn;
	}

	private DatagramSocket SocketUdpInit() {
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			// The 1 ms receive timeout keeps the loop from blocking, so resends and stopping
			// happen promptly.
			sock.setSoTimeout(1);
		} catch (IOException ex) {
			sock = null;
		}
		return sock;
	}

	private void SocketUdpClose(DatagramSocket sock) {
		if (sock != null)
			try {
				sock.close();
			} catch (Exception ex) {
			}
	}

	private boolean SocketUdpSend(DatagramSocket sock, byte[] sdata, int len,
			String remoteIP, int port) {

		boolean mval = false;
		if (sock != null)
			try {
				InetAddress address = InetAddress.getByName(remoteIP);
				DatagramPacket aPacket = new DatagramPacket(sdata, len,
						address, port);
				sock.send(aPacket);
				mval = true;
			} catch (IOException ex) {
			}
		return mval;
	}

	private boolean SocketUdpSend(DatagramSocket sock, String sdata,
			String remoteIP, int port) {
		byte[] byteData = sdata.getBytes();
		return SocketUdpSend(sock, byteData, sdata.length(), remoteIP, port);
	}

	public int SocketUdpRecv(DatagramSocket sock, byte[] sdata) {

		int cntRecv = 0;
		if (sock != null)
			try {
				DatagramPacket aPacket = new DatagramPacket(sdata,
						sdata.length);
				sock.receive(aPacket);
				int cntdata = aPacket.getLength();
				if (cntdata == 0)
					return 0;
				cntRecv = cntdata;
			} catch (IOException ex) {

			}
		return cntRecv;
	}

	@Override
	public void run() {
		long iTickNow;
		int iLen;
		byte[] buff_recv = new byte[1024];

		m_socket = SocketUdpInit();

		while (m_bRunning == true) {
			iTickNow = System.currentTimeMillis();
			// resend pending commands every m_interval ms
			synchronized (this) {
				for (int i = 0; i < m_cmds.size(); i++) {
					if (iTickNow - m_cmds.get(i).tickSnd > m_interval) {
						m_cmds.get(i).tickSnd = iTickNow;
						SocketUdpSend(m_socket, m_cmds.get(i).req,
								m_cmds.get(i).req_len, m_server, 26000);
					}
				}
			}

			// When nothing is received, the loop sleeps 2 ms rather than spinning.
			iLen = SocketUdpRecv(m_socket, buff_recv);
			if (iLen <= 0) {
				SystemClock.sleep(2);
				continue;
			}

			DoServerResponse(buff_recv, iLen);

		}
		SocketUdpClose(m_socket);
		myTimer.cancel();
	}

	private synchronized void DoServerResponse(byte[] data, int len) {



		int index = 0;
		// Replies use the request layout: type, sequence, then the MAC in bytes 2-7.
		int iMsg = data[0] & (0x000000FF);
		int iSn = data[1] & (0x000000FF);
		String mac = XlwString.Bin2HexStr(data, 2, 6);

		byte[] buffer = new byte[1024];
		if (iMsg == 24 && len >= 24) {
			// acknowledge the incoming message
			data[0] = 25;
			// The acknowledgement is the received 24-byte header with its type changed in place to
			// 25.
			SocketUdpSend(m_socket, data, 24, m_server, 26000);

			index = DeviceGet(mac);
			if (index < 0) {
				index = DeviceAdd(mac);
			}
			// drop duplicates of the last received sequence number
			if (m_devices.get(index).snRecv == iSn) {
				return;
			} else {
				m_devices.get(index).snRecv = iSn;
			}

			if (m_listener != null) {
				// The listener gets a new 1024-byte buffer holding the bytes after the 24-byte
				// header.
				System.arraycopy(data, 24, buffer, 0, len - 24);
				m_listener.onReceive(mac, buffer, len - 24);
			}
		}

		// Any message whose MAC and sequence match a queued request removes it, and type 26 also
		// reports -11. The index steps back after a removal so the next entry is not skipped.
		for (int i = 0; i < m_cmds.size(); i++) {
			if (m_cmds.get(i).mac.equals(mac) && m_cmds.get(i).sn == iSn) {
				if (iMsg == 26 && m_listener != null) {
					m_listener.onSendError(mac, iSn, -11);
				}
				m_cmds.remove(i);
				i--;
			}
		}

	}

	/**
	 * Linear search by MAC that returns -1 when absent; device records are never removed.
	 */
	private int DeviceGet(String mac) {
		int index = -1;
		for (int i = 0; i < m_devices.size(); i++) {
			if (m_devices.get(i).mac.equals(mac) == true) {
				index = i;
				break;
			}
		}
		return index;
	}

	private int DeviceAdd(String mac) {
		XlwAppDevice dev = new XlwAppDevice();
		dev.mac = mac;
		dev.snRecv = 0;
		m_devices.add(dev);
		return m_devices.size() - 1;
	}

	private void MySetTimer() {
		myTimer = new Timer();
		// drop commands that were not answered within m_sendTimeout
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				long iTickNow = System.currentTimeMillis();
				synchronized (XlwClientApp.this) {
					for (int i = 0; i < m_cmds.size(); i++) {
						if (iTickNow - m_cmds.get(i).tickReq > m_sendTimeout) {
							if (m_listener != null) {
								m_listener
										.onSendError(m_cmds.get(i).mac, m_cmds.get(i).sn, -10);
							}
							m_cmds.remove(i);
							i--;
						}
					}
				}
			}
		}, 0, 100);
	}

}
