/*
 * Manages one socket client per light and routes work through two looper threads. Commands are
 * built by the protocol and posted to the send thread, with the target channel taken from the
 * light's tag. Connect requests go to the connect thread, which opens or reuses a channel keyed by
 * MAC address and starts its receive loop. Each channel's received bytes come back through onRecv,
 * are framed in that channel's buffer, and are parsed against the channel's light. Commands on a
 * selected light fan out to every selected light in the list.
 */
package cn.daltetor.light.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.daltetor.light.model.Light;

import java.util.ArrayList;

public class MultiChannelSocketManager extends SocketManager implements LightSocketClient.LightSocketClientListener
{
	/**
	 * Every channel opened, one per MAC, until closeSockets clears the list.
	 */
	ArrayList<LightSocketClient.LightChannel> mAttachmentList;
	Context mContext;


	public static final int COMMAND_CONNECT_SERVER = 200;


	Thread mConnectThread;
	/**
	 * Written on the connect thread and read by callers; volatile so the wait loop in start sees
	 * the change.
	 */
	volatile Handler mConnectHandler;

	public MultiChannelSocketManager(Context context)
	{
		super(context, false);
		this.mContext = context;
		mAttachmentList = new ArrayList<LightSocketClient.LightChannel>();
	}

	public static class SocketMessage
	{
		public Object channel;
		public byte[] data;
		public Object sender;
		public int dataLen;
	}

	/**
	 * The tag must hold a channel by the time the send thread handles this, or the packet is
	 * dropped there. Before start there is no send handler and nothing is queued; the call returns
	 * true either way.
	 */
	public boolean postMessage(Light light, byte[] data, int len)
	{

		SocketMessage socketMsg = new SocketMessage();
		socketMsg.channel = light.getTag();
		socketMsg.sender = light;
		socketMsg.data = data;
		socketMsg.dataLen = len;
		if (mSendHandler != null)
			mSendHandler.obtainMessage(COMMAND_SEND_PACKET, socketMsg).sendToTarget();
		return true;
	}

	/**
	 * The arguments are ignored. Both threads are named "CommandThread". The handlers are assigned
	 * inside the threads; this waits for both, so callers can post as soon as it returns.
	 */
	@Override
	public boolean start(String IpAddr, int port)
	{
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
							case COMMAND_SEND_PACKET:
								SocketMessage socketMsg = (SocketMessage) msg.obj;
								if (socketMsg != null)
								{
									LightSocketClient.LightChannel channel =
											(LightSocketClient.LightChannel) socketMsg.channel;
									
									// A light with no open channel, or a channel without a client,
									// gets nothing sent.
									if(channel != null && channel.mClient != null)
									{
										channel.mClient.SocketSend(socketMsg.data, socketMsg.dataLen);
										msg.obj = null;
									}
								}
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

		mConnectThread = new Thread()
		{
			@Override
			public void run()
			{
				Log.d("SocketManager", "Begin CommandThread");
				setName("CommandThread");
				Looper.prepare();
				mConnectHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
							case COMMAND_CONNECT_SERVER:
							{
								Light light = (Light) msg.obj;
								Log.d("light", "connect server " + light.getIp() + ",isConnecting "
												+ isConnecting(light));
								// Handled on this thread, so openChannel calls run one at a time
								// in the order they were requested.
								openChannel(light);
								break;
							}

						}
					}
				};
				// Run the Looper
				Looper.loop();
				Log.d("send", "End CommandThread");
			}
		};
		mConnectThread.start();
		while (mSendHandler == null || mConnectHandler == null)
			Thread.yield();
		return true;

	}

	@Override
	public void queryLightState(Light light)
	{
		byte data[] = mLightProtocol.queryState(light);
		postMessage(light, data, data.length);	 
	}

	public void _updateLightState(Light light)
	{
		byte data[] = mLightProtocol.updateState(light);
		postMessage(light, data, data.length);
	}

	/**
	 * Example: with lights A and B both selected, changing A copies A's brightness and kcct into B
	 * and sends an update to each light in the list that is selected.
	 */
	public void updateLightState(Light light)
	{
		if (light.isSelected())
		{
			for (int i = 0; i < mLightManager.getLightCount(); i++)
			{
				Light tmp = mLightManager.getLight(i);
				if (tmp.isSelected())
				{
					tmp.setBrightness(light.getBrightness());
					tmp.setKcct(light.getKcct());
					_updateLightState(tmp);
				}
			}
		}
		else
		{
			_updateLightState(light);
		}

	}

	private void _turnOnLight(Light light, boolean on)
	{
		byte data[] = mLightProtocol.turnOn(light, on);
		postMessage(light, data, data.length);
	}

	public void turnOnLight(Light light, boolean on)
	{
		if (light.isSelected())
		{
			for (int i = 0; i < mLightManager.getLightCount(); i++)
			{
				Light tmp = mLightManager.getLight(i);
				if (tmp.isSelected())
					_turnOnLight(tmp, on);
			}
		}
		else
		{
			byte data[] = mLightProtocol.turnOn(light, on);
			postMessage(light, data, data.length);
		}
	}
	/**
	 * Sends the on/off packet to every light in the list, whatever its selection.
	 */
	public void turnOnAllLight(Light light, boolean on)
	{
		for (int i = 0; i < mLightManager.getLightCount(); i++)
		{
			Light tmp = mLightManager.getLight(i);
			_turnOnLight(tmp, on);
		}

	}

	@Override
	public boolean isConnected()
	{
		return false;
	}

	/**
	 * Matches by MAC against registered channels, so it reports that a channel exists, not that
	 * its socket is up.
	 */
	public boolean isConnecting(Light light)
	{
		boolean isExist = false;
		for (LightSocketClient.LightChannel at : mAttachmentList)
		{
			if (at.light.getMacAddr().equals(light.getMacAddr()))
			{
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	/**
	 * Runs on the connect thread. An existing channel with the same MAC is reused and rebound to
	 * this Light object, so received packets update it, and it connects to the light's IP if that
	 * changed. Otherwise a new channel is made and registered.
	 */
	public LightSocketClient.LightChannel openChannel(Light light)
	{
		Log.d("MultiChannel", "openChannel " + light.getMacAddr() 
				+ ",ip=" + light.getIp());
		
		LightSocketClient.LightChannel channel = null;
		for (LightSocketClient.LightChannel at : mAttachmentList)
		{
			if (at.light.getMacAddr().equals(light.getMacAddr()))
			{
				channel = at;
				at.light = light;
				if (light.getIp() != null && !light.getIp().equals(at.mClient.GetPeerHost()))
					at.mClient.SetPeer(light.getIp(), light.getPort());
			}
		}
		if (channel == null)
		{
			channel = LightSocketClient.openChannel(mContext,light);
			mAttachmentList.add(channel);
			channel.mClient.SetLightSocketClientListener(this);
		}
		
		// Stored again because a reused channel may have been bound to a different Light object.
		light.setTag(channel);
		if (channel != null)
		{
			Log.d("MultiChannel","mClient connect " + channel.mClient.isConnected());
			channel.mClient.start();
		}
		else
		{
			Log.d("MultiChannel", "empty channel, error state.");
		}
		return channel;
	}

	/**
	 * start must have run first, since the connect handler is created inside the connect thread.
	 */
	public boolean requestConnect(Light light)
	{
		/*
		 * open the channel on the connect thread
		 */
		mConnectHandler.obtainMessage(COMMAND_CONNECT_SERVER, light)
				.sendToTarget();

		return true;
	}

	public int openSockets()
	{
		Log.d("multiChannel", "openSockets");
		int count = 0;
		for (int i = 0; i < mLightManager.getLightCount(); i++)
		{
			Light light = mLightManager.getLight(i);
			requestConnect(light);
			
			count++;
			Log.d("NioSocket", "light " + light.getMacAddr() + ",ip=" + light.getIp() + "connect success");
		}
		// Counts the requests posted, not connections made; connecting happens later on the
		// connect thread.
		return count;
	}

	public void closeChannel(LightSocketClient.LightChannel channel)
	{
		// Afterwards the light's tag is null, so isConnected(light) reports false and postMessage
		// for that light sends nothing.
		channel.mClient.stop();
		channel.mDelete = true;

		channel.light.setTag(null);
		Intent intent = new Intent();
		intent.setAction(SocketClient.SOCKET_STATE_CHANGED);
		intent.putExtra("state", SocketClient.SOCKET_STATE_DISCONNECT);
		intent.putExtra("id", channel.light.getId());
		intent.putExtra("mac", channel.light.getMacAddr());
		mContext.sendBroadcast(intent);


	}

	public void closeSockets()
	{
		for (int i = 0; i < mAttachmentList.size(); i++)
		{
			LightSocketClient.LightChannel channel = mAttachmentList.get(i);
			closeChannel(channel);
		}
		// Cleared after closing, so the next openChannel for a MAC builds a new channel.
		mAttachmentList.clear();
	}

	public boolean isConnected(Light light)
	{
		LightSocketClient.LightChannel channel = (LightSocketClient.LightChannel) light.getTag();
		if (channel == null)
		{
			Log.d("light", "chnanel is empty");
			return false;
		}
		Log.d("light", "light " + light.getMacAddr() + ",connected=" + channel.mClient.isConnected());
		return channel.mClient.isConnected();
	}

	@Override
	public void onRecv(LightSocketClient.LightChannel channel, byte data[], int length)
	{
		// A byte that fails the header check at the current position is dropped, and the position
		// is not reset. Example with a two-byte header H0 H1: the input X H0 H1 ... skips X,
		// stores H0 and H1 at positions 0 and 1, then stores every byte until the position equals
		// the packet length. At that point the packet is parsed for the channel's light and the
		// position goes back to 0.
		for (int i = 0; i < length; i++)
		{
			byte b = data[i];
			if (!mLightProtocol.checkHeader(b, channel.mCmdBufPos))
			{
				continue;
			}
			channel.mCmdBuf[channel.mCmdBufPos++] = b;
			if (channel.mCmdBufPos == mLightProtocol.getPacketLen(channel.mCmdBuf))
			{
				Light light = channel.light;
				mLightProtocol.parse(this, light, channel.mCmdBuf, channel.mCmdBufPos);

				channel.mCmdBufPos = 0;
			}
		}
	}

	/**
	 * If connected, asks for the light's state and returns true; otherwise queues a connect and
	 * returns false.
	 */
	public boolean checkConnect(Light light)
	{
		if (isConnected(light))
		{
			Log.d("list", "onReceive DEVICE_CONFIG_CHANGED isConnected =true");
			queryLightState(light);
			return true;
		}

		Log.d("list", "onReceive DEVICE_CONFIG_CHANGED isConnected =false");
		requestConnect(light);
		return false;
	}

	
}
