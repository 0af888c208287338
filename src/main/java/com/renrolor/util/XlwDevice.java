package com.renrolor.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;

/**
 * Finds the lights over UDP and hands new lights the Wi-Fi settings (smart config).
 * A search is the text "SEARCH"; each light answers "FOUND,mac,ip,version,capability,name".
 * Smart config sends ConfigwlHelper's packet again and again; each light that joins answers
 * "JOINED,mac,ip,version,capability". The listener is called on the main thread, once for each
 * light since the last DeviceClear.
 */
public class XlwDevice {
	public static final int PORT = 26002;
	/**
	 * Where the packets go: the broadcast address on a phone, the setting xlw.host elsewhere.
	 */
	public static final String HOST = System.getProperty("xlw.host", "255.255.255.255");

	public interface XlwDeviceListener {
		boolean onSearchFound(String mac, String ip, String ver, String capability, String devName);

		boolean onSmartFound(String mac, String ip, String ver, String capability);

		void onStatusChange(String mac, int status);

		void onSendError(String mac, int cmdid, int error);

		void onReceive(String deviceId, byte[] data, int len);
	}

	private static XlwDevice instance = null;
	private XlwDeviceListener mListener = null;
	private HashSet<String> mFound = new HashSet<String>();
	private DatagramSocket mSocket = null;
	private int mSmartConfigRun = 0;

	public static synchronized XlwDevice getInstance() {
		if (instance == null) {
			instance = new XlwDevice();
		}
		return instance;
	}

	public void SetXlwDeviceListener(XlwDeviceListener listener) {
		mListener = listener;
	}

	public synchronized void DeviceClear() {
		mFound.clear();
	}

	public synchronized int DeviceCount() {
		return mFound.size();
	}

	public void DeviceSearch() {
		send("SEARCH".getBytes());
	}

	/**
	 * Sends the packet every 200 ms until the timeout (ms) or SmartConfigStop.
	 */
	public void SmartConfigStart(String ssid, String password, final int timeout) {
		final byte[] packet = ConfigwlHelper.buildConfigPacket(ssid.getBytes(), password);
		final int run = ++mSmartConfigRun;
		new Thread("SmartConfig") {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + timeout;
				while (run == mSmartConfigRun && System.currentTimeMillis() < end) {
					send(packet);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	public void SmartConfigStop() {
		mSmartConfigRun++;
	}

	private synchronized DatagramSocket getSocket() throws IOException {
		if (mSocket == null) {
			mSocket = new DatagramSocket();
			mSocket.setBroadcast(true);
			final DatagramSocket socket = mSocket;
			Thread recv = new Thread("XlwDevice") {
				@Override
				public void run() {
					byte[] buffer = new byte[512];
					while (true) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						try {
							socket.receive(packet);
						} catch (IOException e) {
							return;
						}
						onAnswer(new String(buffer, 0, packet.getLength()).split(",", -1));
					}
				}
			};
			recv.setDaemon(true);
			recv.start();
		}
		return mSocket;
	}

	private void send(byte[] data) {
		try {
			getSocket().send(new DatagramPacket(data, data.length, InetAddress.getByName(HOST), PORT));
		} catch (IOException e) {
			Log.e("XlwDevice", "send: " + e);
		}
	}

	private void onAnswer(final String[] f) {
		final boolean search = f[0].equals("FOUND") && f.length == 6;
		if (!(search || f[0].equals("JOINED") && f.length == 5)) {
			return;
		}
		synchronized (this) {
			if (!mFound.add(f[0] + f[1])) {
				return;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				XlwDeviceListener listener = mListener;
				if (listener == null) {
					return;
				}
				if (search) {
					listener.onSearchFound(f[1], f[2], f[3], f[4], f[5]);
				} else {
					listener.onSmartFound(f[1], f[2], f[3], f[4]);
				}
			}
		});
	}
}
