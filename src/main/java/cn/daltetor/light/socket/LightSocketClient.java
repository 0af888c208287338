/*
 * Socket client bound to one light through a LightChannel, which carries the light, a buffer for
 * assembling packets, and the client itself. openChannel builds the pair, points the client at the
 * light's IP and port, and stores the channel in the light's tag. start runs a receive thread that
 * connects on demand, retries after failures, and passes received bytes to onRecvData and then to
 * the listener. Connect success and failure are announced as broadcasts that carry the light's MAC
 * and id.
 */
package cn.daltetor.light.socket;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import cn.daltetor.light.model.Light;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

public class LightSocketClient extends SocketClient
{
	LightChannel mLightChannel;
	private LightSocketClientListener m_lightListener = null;

	public LightSocketClient(Context context)
	{
		super(context);
	}

	public void setLightChannel(LightChannel channel)
	{
		mLightChannel = channel;
	}

	public void SetLightSocketClientListener(LightSocketClientListener l)
	{
		m_lightListener = l;
	}

	public interface LightSocketClientListener
	{
		void onRecv(LightChannel channel, byte[] data, int len);
	}

	public static class LightChannel
	{
		LightChannel()
		{
		}

		public Light light = null;
		public SocketChannel channel = null;
		/**
		 * Assembly buffer for one incoming packet; mCmdBufPos is the next write position.
		 */
		public byte[] mCmdBuf = new byte[128];
		public int mCmdBufPos = 0;
		public String mIp = "";
		public int mPort = 0;
		public int mState = SOCKET_STATE_DISCONNECT;
		public boolean mDelete = false;
		public LightSocketClient mClient;
	}

	public static LightChannel openChannel(Context context, Light light)
	{
		LightChannel channel = new LightChannel();
		channel.light = light;
		channel.mCmdBufPos = 0;
		LightSocketClient client = new LightSocketClient(context);
		client.setLightChannel(channel);
		client.SetPeer(light.getIp(), light.getPort());
		light.setTag(channel);
		channel.mClient = client;
		return channel;
	}

	/**
	 * If already connected, this only rebroadcasts the connect event. Otherwise it starts the
	 * receive loop, unless that loop is still running.
	 */
	public void start()
	{
		if (m_bConnected)
		{
			Log.d("LightSocketClient", "sned connectd event ");
			sendConnectEvent();
		}
		else
		{
			m_bRunning = true;
			if (mRecvThread != null && mRecvThread.isAlive())
				return;
			mRecvThread = new Thread()
			{
				@Override
				public void run()
				{

					byte[] bufferRecv = new byte[2048];
					// Loops until the running flag is cleared, then closes the socket on the way
					// out.
					while (m_bRunning)
					{
						if (m_bConnected || SocketConnect(2))
						{
							int iRet = SocketRecv(bufferRecv);
							Log.d("LightSocketClient","SocketRecv len=" + iRet);						
							// A negative return counts as a broken connection: close, wait a
							// second, and the next pass reconnects.
							if (iRet < 0)
							{
								SocketClose();
								SystemClock.sleep(1000);
							}
							else
							{
								if (iRet == 0)
								{
									// Nothing was read; pause briefly so the loop does not spin.
									SystemClock.sleep(300);
								}
								if (iRet > 0)
								{
									// The listener only sees the data when onRecvData returns 0.
									if (onRecvData(bufferRecv, iRet) == 0)
									{
										if (m_lightListener != null)
											m_lightListener.onRecv(mLightChannel,
													bufferRecv, iRet);
									}
								}
							}
						}
						else
						{
							SystemClock.sleep(1000);
						}
					}
					SocketClose();
				}
			};
			mRecvThread.start();
		}
	}

	void sendConnectEvent()
	{
		Intent intent = new Intent();
		intent.setAction(SOCKET_STATE_CHANGED);
		intent.putExtra("state", SOCKET_STATE_CONNECTED);
		intent.putExtra("mac", mLightChannel.light.getMacAddr());
		intent.putExtra("id", mLightChannel.light.getId());
		mContext.sendBroadcast(intent);
	}


	protected synchronized boolean SocketConnect(int tag)
	{

		if (m_bConnected)
			return true;

		if (m_peerHost == null || "".equals(m_peerHost))
			return false;

		m_socket = new Socket();
		try
		{
			// Waits at most 1000 ms. Because the method is synchronized, two threads cannot open
			// sockets on this client at the same time.
			m_socket.connect(new InetSocketAddress(m_peerHost, m_peerPort), 1000);
			m_bConnected = true;
			Log.v("LightSocketClient",
					String.format("light %d connect %s.%d success %s", tag,
							m_peerHost, m_peerPort, m_socket.toString()));
			sendConnectEvent();
		}
		catch (IOException e)
		{
			// Failure is broadcast with error -1 and the exception message, and the socket is
			// closed before returning false, so the receive loop retries a second later.
			Intent intent = new Intent();
			intent.setAction(SOCKET_STATE_ERROR);
			intent.putExtra("mac", mLightChannel.light.getMacAddr());
			intent.putExtra("id", mLightChannel.light.getId());
			intent.putExtra("message", e.getMessage());
			intent.putExtra("error", -1);
			mContext.sendBroadcast(intent);
			e.printStackTrace();
			SocketClose();
			return false;
		}
		return true;
	}
}
