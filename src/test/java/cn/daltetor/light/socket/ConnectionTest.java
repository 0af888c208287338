/*
 * Exercises the socket layer against real ServerSockets on loopback addresses. The tests cover
 * connecting right after start, following a known light to a new IP, reopening a connection after
 * a reset, keeping one receive and one send thread across repeated starts, and the scan timeout
 * after a scan is stopped by hand. Every accept waits at most 5 s, so a connection that is never
 * made fails the test with SocketTimeoutException instead of hanging.
 */
package cn.daltetor.light.socket;

import static cn.daltetor.light.falconeyes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.ruiyin.RuiyinProtocol;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	Context mApp = RuntimeEnvironment.getApplication();

	static ServerSocket server(String ip, int port) throws Exception {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(ip));
		server.setSoTimeout(5000);
		return server;
	}

	static Light light(String ip, int port) {
		Light light = new Light();
		// Every light built here has the same MAC, so a second requestConnect refers to the same
		// known light.
		light.setMacAddr("ACCF23A0FFFF");
		light.setIp(ip);
		light.setPort(port);
		return light;
	}

	@Test
	public void connectRightAfterStartAndToTheNewIpOfAKnownLight() throws Exception {
		ServerSocket first = server("127.0.0.20", 0);
		// The second server binds another loopback address on the same port, so the IP is the only
		// thing that changes between the two requests.
		ServerSocket moved = server("127.0.0.21", first.getLocalPort());
		MultiChannelSocketManager multi = new MultiChannelSocketManager(mApp);
		try {
			multi.start(null, 0);
			multi.requestConnect(light("127.0.0.20", first.getLocalPort()));
			// A returning accept shows that the manager connected straight after start.
			first.accept();
			multi.requestConnect(light("127.0.0.21", first.getLocalPort()));
			// This accept shows that the channel of the known MAC was opened again at the new IP.
			moved.accept();
		} finally {
			multi.closeSockets();
			first.close();
			moved.close();
		}
	}

	@Test
	public void aResetConnectionIsOpenedAgain() throws Exception {
		ServerSocket server = server("127.0.0.1", 0);
		SocketClient client = new SocketClient(mApp);
		try {
			client.SetPeer("127.0.0.1", server.getLocalPort());
			client.start();
			Socket socket = server.accept();
			waitFor(() -> client.isConnected());
			Thread.sleep(100);
			// SO_LINGER with a timeout of 0 makes close send a TCP reset instead of a normal FIN.
			// The client has to notice the reset and connect again, which the next accept checks.
			socket.setSoLinger(true, 0);
			socket.close();
			server.accept();
		} finally {
			client.stop();
			server.close();
		}
	}

	@Test
	public void startingAgainKeepsOneReceiveAndSendThread() throws Exception {
		ServerSocket server = server("127.0.0.1", 0);
		LightSocketClient.LightChannel channel = LightSocketClient.openChannel(mApp, light("127.0.0.1", server.getLocalPort()));
		SingleChannelSocketManager single = new SingleChannelSocketManager(mApp);
		try {
			channel.mClient.start();
			Thread recv = channel.mClient.mRecvThread;
			// A second start must leave the receive thread in place; assertSame compares
			// references, so a new thread would fail.
			channel.mClient.start();
			assertSame(recv, channel.mClient.mRecvThread);
			single.start("127.0.0.1", server.getLocalPort());
			Thread send = single.mSendThread;
			recv = single.mSocketClient.mRecvThread;
			// The same rule applies to SingleChannelSocketManager: its send thread and its
			// client's receive thread survive a second start.
			single.start("127.0.0.1", server.getLocalPort());
			assertSame(send, single.mSendThread);
			assertSame(recv, single.mSocketClient.mRecvThread);
		} finally {
			channel.mClient.stop();
			single.stop();
			server.close();
		}
	}

	@Test
	public void aScanStoppedByHandKeepsNoOldTimeout() {
		MultiChannelSocketManager multi = new MultiChannelSocketManager(mApp);
		multi.setProtocol(new RuiyinProtocol());
		multi.startScan();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// Timeline: the first scan runs 4 s and is then stopped by hand. The new scan is still in
		// STATE_SCAN 3 s after it starts (7 s after the first one) and is back to STATE_NORMAL 6 s
		// after it starts. So it ends between 3 and 6 s after its own start, not on a timeout left
		// over from the first scan.
		multi.stopScan(false);
		multi.startScan();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(SocketManager.STATE_SCAN, multi.mState);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(SocketManager.STATE_NORMAL, multi.mState);
	}
}
