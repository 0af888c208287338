/*
 * Stand-in for the Wi-Fi LED lights, which are devices and are not rebuilt here. It plays N
 * lights on loopback: light i (from 0) at 127.0.0.(2+i), TCP port 5000, capability "yk.led"; even
 * ones are two-colour lights, odd ones single-colour. It answers the app's search and smart-config
 * packets on UDP 127.0.0.1:26002 in XlwDevice's wire format, and each light serves the app's
 * 11-byte frames: a query (0x01) gets a query response (0x02) from the light's state, a turn-on
 * frame (0x03) sets that state. It prints every packet it gets.
 *
 * Start: java stubs/lights/stub/StandInLights.java [N]
 */
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class StandInLights {
	public static final int LIGHT_PORT = 5000;
	public static final int XLW_PORT = 26002;
	static final byte[] HEADER = { (byte) 0xfe, 0x35, (byte) 0x96 };

	public static class Light {
		public final String mac;
		public final String ip;
		public final boolean twoColour;
		public volatile boolean power = true;
		public volatile int kcct;
		public volatile int bright = 80;

		Light(int i) {
			mac = String.format("ACCF23A0%04X", i + 1);
			ip = "127.0.0." + (2 + i);
			twoColour = i % 2 == 0;
			kcct = twoColour ? 4000 : 5500;
		}

		String info() {
			return mac + "," + ip + ",1.0,yk.led";
		}
	}

	public final List<Light> lights = new ArrayList<Light>();

	public static void main(String[] args) throws IOException {
		StandInLights stand = start(args.length > 0 ? Integer.parseInt(args[0]) : 2);
		for (Light light : stand.lights) {
			System.out.println("light " + light.mac + " at " + light.ip + ":" + LIGHT_PORT
					+ (light.twoColour ? ", two-colour, " + light.kcct + "K" : ", single-colour")
					+ ", " + light.bright + "%");
		}
		System.out.println("search and smart config on 127.0.0.1:" + XLW_PORT);
	}

	public static StandInLights start(int n) throws IOException {
		final StandInLights stand = new StandInLights();
		for (int i = 0; i < n; i++) {
			final Light light = new Light(i);
			stand.lights.add(light);
			final ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(light.ip, LIGHT_PORT));
			thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							final Socket socket = server.accept();
							thread(new Runnable() {
								public void run() {
									serve(light, socket);
								}
							});
						} catch (IOException e) {
							return;
						}
					}
				}
			});
		}
		final DatagramSocket udp = new DatagramSocket(XLW_PORT, InetAddress.getByName("127.0.0.1"));
		thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[1024];
				while (true) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						udp.receive(packet);
						stand.answer(udp, packet);
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		return stand;
	}

	static void thread(Runnable runnable) {
		new Thread(runnable).start();
	}

	void answer(DatagramSocket udp, DatagramPacket packet) throws IOException {
		byte[] d = packet.getData();
		int len = packet.getLength();
		String reply;
		if (new String(d, 0, len).equals("SEARCH")) {
			System.out.println("search from " + packet.getSocketAddress());
			reply = "FOUND,";
		} else if (len > 13 && d[0] == 4 && d[7] == 4 && d[8] == 5 && d[11] == 8) {
			// ConfigwlHelper: 8 x 0x04, 05 06 07 08, SSID length, SSID, password length, password, ...
			int ssidLen = d[12] & 0xff;
			int passLen = d[13 + ssidLen] & 0xff;
			System.out.println("smart config: ssid=" + new String(d, 13, ssidLen) + " password="
					+ new String(d, 14 + ssidLen, passLen));
			reply = "JOINED,";
		} else {
			System.out.println("unknown packet of " + len + " bytes");
			return;
		}
		for (int i = 0; i < lights.size(); i++) {
			String text = reply + lights.get(i).info() + (reply.equals("FOUND,") ? ",LED-" + (i + 1) : "");
			byte[] out = text.getBytes();
			udp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
		}
	}

	static void serve(Light light, Socket socket) {
		byte[] frame = new byte[11];
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				in.readFully(frame);
				StringBuilder hex = new StringBuilder();
				for (byte b : frame) {
					hex.append(String.format("%02X ", b));
				}
				System.out.println("light " + light.mac + " got " + hex);
				if (frame[0] != HEADER[0] || frame[1] != HEADER[1] || frame[2] != HEADER[2]) {
					continue;
				}
				if (frame[3] == 0x01) {
					int k = light.kcct;
					out.write(new byte[] { HEADER[0], HEADER[1], HEADER[2], 0x02,
							(byte) (light.twoColour ? 0xff : 0), (byte) (light.power ? 0xff : 0),
							(byte) (k >> 8), (byte) k, (byte) light.bright, 0x01, 0x02 });
				} else if (frame[3] == 0x03) {
					light.power = frame[5] != 0;
					if (light.power) {
						light.kcct = ((frame[6] & 0xff) << 8) | (frame[7] & 0xff);
						light.bright = frame[8];
					}
				}
			}
		} catch (IOException e) {
			System.out.println("light " + light.mac + ": connection closed");
		}
	}
}
