/*
 * Talks to lights over one shared socket client. start points the client at an address, starts it,
 * and creates a looper send thread whose handler writes each posted byte array to the socket.
 * Every command goes over that one connection, whichever light it names. Received bytes are framed
 * in a 256-byte buffer, and each complete packet is parsed with channel 0.
 */
package cn.daltetor.light.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.model.Light;

public class SingleChannelSocketManager extends SocketManager
		implements SocketClient.SocketClientListener
{

	SocketClient mSocketClient;
	byte[] mCmdBuf = new byte[256];
	int mCmdBufPos = 0;
	boolean mExtendSocket;

	public SingleChannelSocketManager(Context context)
	{	
		super(context, false);
		mSocketClient = new SocketClient(context);
	}

	/**
	 * Returns false if already connected. A null IP falls back to mDevAddr and mDevPort. A send
	 * thread from an earlier start is kept.
	 */
	@Override
	public boolean start(String IpAddr, int port)
	{
		if (isConnected())
		{
			return false;
		}
		else
		{
			if (IpAddr == null)
				mSocketClient.SetPeer(mDevAddr, mDevPort);
			else
				mSocketClient.SetPeer(IpAddr, port);
			mSocketClient.start();
			mSocketClient.SetSocketClientListener(this);
			// A send thread that is still alive is kept, so a restart only re-targets and restarts
			// the client.
			if (mSendThread != null && mSendThread.isAlive())
				return true;

			mSendThread = new Thread()
			{
				@Override
				public void run()
				{
					Log.d("SocketManager", "Begin CommandThread");
					setName("CommandThread");
					// Bind our handler to Looper
					Looper.prepare();
					mSendHandler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							switch (msg.what)
							{
								// Expects the byte array in obj and its length in arg1.
								case COMMAND_SEND_PACKET:
									byte[] data = (byte[]) msg.obj;
									mSocketClient.SocketSend(data, msg.arg1);
									msg.obj = null;
									break;
							}
						}
					};
					// Run the Looper
					Looper.loop();
					Log.d("send", "End CommandThread");
				}
			};
			mSendThread.start();
			return true;
		}
	}

	public void queryLightState(Light light)
	{
		byte data[] = mLightProtocol.queryState(light);
		postMessage(data, data.length);
	}

	public void updateLightState(Light light)
	{
		byte data[] = mLightProtocol.updateState(light);
		postMessage(data, data.length);
	}

	public void turnOnLight(Light light, boolean on)
	{
		byte data[] = mLightProtocol.turnOn(light, on);
		postMessage(data, data.length);
	}

	public void turnOnAllLight(Light light, boolean on)
	{
		// Sends only the given light's packet, over the shared connection.
		turnOnLight(light, on);
	}


	public boolean isConnected(Light light)
	{
		return isConnected();
	}

	public boolean isConnected()
	{
		return mSocketClient.isConnected();
	}

	@Override
	public int onRecvData(byte[] data, int len)
	{
		for (int i = 0; i < len; i++)
		{
			byte b = data[i];
			// Header bytes must match and later bytes are taken as they come, as in the
			// multi-channel path. The extra size check resets the position to 0 once all 256 bytes
			// are used without a packet completing.
			if (mLightProtocol.checkHeader(b, mCmdBufPos))
			{
				mCmdBuf[mCmdBufPos++] = b;
				if (mCmdBufPos == mLightProtocol.getPacketLen(mCmdBuf))
				{
					mLightProtocol.parse(this, 0, mCmdBuf, mCmdBufPos);
					mCmdBufPos = 0;
				}
				if (mCmdBufPos >= mCmdBuf.length)
				{
					mCmdBufPos = 0;
				}
			}
		}
		return 0;
	}

	@Override
	public void onRecv(byte[] data, int length)
	{
		onRecvData(data, length);
	}

	@Override
	public void stop()
	{
		mSocketClient.stop();
		Utils.stopThread(mSendThread);
	}

}
