/*
 * A TCP client that connects to one configured peer and reports connect, disconnect and error
 * events as broadcast Intents on the Context it was built with. start() runs a background thread
 * that loops while m_bRunning is true. Each pass connects if needed, retrying every second, and
 * reads up to 2048 bytes. Each chunk goes to onRecvData and then, when that returns 0, to the
 * listener. SocketSend connects on demand before it writes. SetPeer and stop close the current
 * socket; the loop then reconnects unless stop cleared m_bRunning. The receive thread and callers
 * share m_socket and m_bConnected, and only SocketConnect is synchronized.
 */
package cn.daltetor.light.socket;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import cn.daltetor.light.comm.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {
	/**
	 * Broadcast with an int extra "state"; the shown code sends SOCKET_STATE_CONNECTED and
	 * SOCKET_STATE_DISCONNECT.
	 */
	public static final String SOCKET_STATE_CHANGED = "cn.daltetor.socket.STATE_CHANGE";
	/**
	 * Broadcast with a "message" extra and an "error" extra: -1 when connecting throws an
	 * IOException, -2 for any other exception.
	 */
	public static final String SOCKET_STATE_ERROR = "cn.daltetor.socket.ERROR_STATE";
	
	public static final int SOCKET_STATE_CONNECTED = 1;
	public static final int SOCKET_STATE_DISCONNECT = 2;
	public static final int SOCKET_STATE_CONNECTING = 3;
	
	public static final int COMMAND_SEND_PACKET = 100;
	
	public interface SocketClientListener {
		public void onRecv(byte[] data, int len);
	}
	
	private static final String TAG = SocketClient.class.getSimpleName();
	Thread mRecvThread = null;
	protected Socket m_socket = null;
	protected boolean m_bConnected = false;

	protected String m_peerHost = "192.168.2.3";
	protected int m_peerPort = 5000;

	private SocketClientListener m_listener = null;
	
	/**
	 * Loop condition of the receive thread; start sets it true and stop sets it false.
	 */
	protected Boolean m_bRunning = true;
	protected byte[] m_buffer = new byte[4096];
	protected int m_bufferCount = 0;
	
	
	protected Context mContext;
	
	public int GetPeerPort()
	{
		return m_peerPort;
	}
	public String GetPeerHost()
	{
		return m_peerHost;
	}
	/**
	 * A null or empty host falls back to the default host. Closing the socket makes the next send
	 * or receive pass reconnect to the new peer.
	 */
	public void SetPeer(String host, int port)
	{
		m_peerHost = host;
		if ( m_peerHost == null || m_peerHost.isEmpty() )
		{
			m_peerHost = "192.168.2.3";
		}
		m_peerPort = port;
		
		SocketClose();
	}
	public void SetRunning(Boolean value)
	{
		m_bRunning = value;
	}
	public void SetSocketClientListener(SocketClientListener value)
	{
		m_listener = value;
	}
	
	public boolean isConnected()
	{
		return m_bConnected;
	}
	/**
	 * Returns false without trying when already connected, so false does not mean disconnected.
	 * The tag appears only in the log: 1 from SocketSend, 2 from the receive loop.
	 */
	protected synchronized boolean SocketConnect(int tag)
	{
		boolean bRet = false;
		if ( !m_bConnected )
		{
			if ( !(m_peerHost == null || m_peerHost.isEmpty()) )
			{
				m_socket = new Socket();
				try {
					// Gives up after 1000 ms, and that is reported as an IOException.
					m_socket.connect(new InetSocketAddress(m_peerHost, m_peerPort), 1000);
					m_bConnected = true;
					bRet = true;
					
					Log.v(TAG, String.format("%d connect %s.%d success", tag, m_peerHost, m_peerPort));
					Intent intent = new Intent();
					intent.setAction(SOCKET_STATE_CHANGED);
					intent.putExtra("state", SOCKET_STATE_CONNECTED);
					mContext.sendBroadcast(intent);
				} catch (IOException e) {
					Intent intent = new Intent();
					intent.setAction(SOCKET_STATE_ERROR);
					intent.putExtra("message", e.getMessage());
					intent.putExtra("error", -1);
					
					mContext.sendBroadcast(intent);
					e.printStackTrace();

					// m_bConnected is still false here, so this close sends no disconnect
					// broadcast, only the error broadcast above.
					SocketClose();
				}
				catch (Exception ae) {
					Intent intent = new Intent();
					intent.setAction(SOCKET_STATE_ERROR);
					intent.putExtra("message", ae.getMessage());
					intent.putExtra("error", -2);
					
					mContext.sendBroadcast(intent);
					ae.printStackTrace();

					SocketClose();
				}
			}
		}
		return bRet;
	}
	
	/**
	 * The disconnect broadcast is sent only on a connected-to-closed transition, so repeated calls
	 * broadcast at most once. m_socket keeps the closed socket until the next connect replaces it.
	 */
	protected void SocketClose() {
		try {
			if ( m_socket != null )
			{
				m_socket.close();
			}
			if ( m_bConnected )
			{
				m_bConnected = false;
				Intent intent = new Intent();
				intent.setAction(SOCKET_STATE_CHANGED);
				intent.putExtra("state", SOCKET_STATE_DISCONNECT);
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean SocketSend(byte[] data, int iLength) {
		boolean bRet = false;
		try {
			// A failed connect leaves m_bConnected false, so nothing is written and false is
			// returned.
			if ( !m_bConnected )	SocketConnect(1);
			if ( m_bConnected )
			{
				Utils.showPacket("send", data, iLength);
				
				// A write failure closes the socket; the next send or the receive loop connects
				// again.
				m_socket.getOutputStream().write(data, 0, iLength);
				bRet = true;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			SocketClose();
		}
		return bRet;		
	}	
	public boolean SocketSend(String cmd) {
		
		// Encodes with the platform default charset.
		byte[] output = cmd.getBytes();
		int iLength = output.length;
		return SocketSend(output, iLength);
	}
	
	/**
	 * Returns the read count, 0 when not connected, or -1 at end of stream or on an I/O error, so
	 * that the receive loop closes the socket and connects again.
	 */
	protected int SocketRecv(byte[] data) {
		int iRet = 0;
		try {
			if ( m_bConnected ) 
			{
				// Blocks until data arrives or the stream ends. A close from another thread makes
				// the blocked read throw, which gives -1.
				iRet = m_socket.getInputStream().read(data);
				if ( iRet > 0 )
				{
					Utils.showPacket("recv", data, iRet);
				}
			}
		} catch (IOException e) {
			iRet = -1;
		}
		
		return iRet;		
	}
	
	/**
	 * The Context is required: every connect, close and error path broadcasts through it.
	 */
	public SocketClient(Context context) {
		mContext = context;
	}
	
    /*解析数据，用于继承实现*/
    public int onRecvData(byte[] buffer, int len) 
    {
    	return 0;
    }

	/**
	 * Starts a receive thread only while disconnected, so calling it while connected starts
	 * nothing. A receive thread that is still running keeps going and reconnects by itself.
	 */
	public void start() {
		// Clearing m_bRunning in stop does not end a blocked read at once, so the old thread may
		// still be alive; the check below then returns without a second thread.
		if ( !m_bConnected )	{
			m_bRunning = true;
			if ( mRecvThread != null && mRecvThread.isAlive() )
				return;
			
			mRecvThread = new Thread() {
				public void run() {
					// One buffer is reused for every read and handed to the listener, so a
					// listener that keeps the bytes must copy them before the next read.
					byte[] bufferRecv = new byte[2048];
					while ( m_bRunning ) {
						if ( m_bConnected || SocketConnect(2) )
						{
							int iRet = SocketRecv(bufferRecv);
							Log.d(TAG, "SocketRecv len=" + iRet);
							
							// End of stream or a read error closes the socket, then waits 1 s so a
							// peer that keeps dropping the link is not reconnected in a tight
							// loop.
							if ( iRet < 0 ) {
								SocketClose();
								SystemClock.sleep(1000);
							}
							else if ( iRet > 0 ) 
							{
								/*继承对象解析返回，正确返回0*/
								if ( onRecvData(bufferRecv, iRet) == 0 )
								{							
									// Reached only when onRecvData returned 0; the base version
									// always returns 0, so without an override every chunk reaches
									// the listener.
									if ( m_listener != null )
									{
										m_listener.onRecv(bufferRecv, iRet);
									}
								}
							}
						} else {
							// The connect attempt failed; wait 1 s before retrying.
							SystemClock.sleep(1000);
						}
						
					}
					SocketClose();
				} 
			}; 
			
			mRecvThread.start();
		}
	}
	
	/**
	 * Clearing m_bConnected first means SocketClose sends no disconnect broadcast. Closing the
	 * socket wakes a blocked read, and the thread then exits at the loop check.
	 */
	public void stop() {
		m_bConnected = false;
		SetRunning(false);
		SocketClose();
	}

}
