/*
 * Abstract base for light controllers. It tracks a scan state with a timeout posted on a Handler
 * and hooks device discovery on the XlwDevice singleton. It also broadcasts light-data and
 * device-config changes. Subclasses supply the light commands and connection checks, and
 * postMessage hands packets to mSendHandler, which a subclass must create. startXlwScan begins a
 * timed scan and a device search; each found device reporting the LED capability is added to the
 * LightManager and announced. setProtocol must come before startScan, which reads the protocol's
 * scan timeout, and setLightManager must come before discoveries arrive.
 */
package cn.daltetor.light.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.model.Light;
import cn.daltetor.light.model.LightManager;

import com.renrolor.util.XlwDevice;

public abstract class SocketManager implements Runnable {
	
	public static final String TAG = "SocketManager";
	
	public static final String LIGHT_DATA_CHANGED = "cn.daltetor.light.DATA_CHANGED";
	public static final String DEVICE_CONFIG_CHANGED = "cn.daltetor.light.CONFIG_CHANGED";
	
	public static final int COMMAND_SEND_PACKET = 100;

	
	/*停止扫描Action*/
	public static final String STOP_WAIT = "cn.daltetor.light.STOP_WAIT";
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_SCAN = 1;
	
	LightManager mLightManager;
	protected int mLightCount = 0;
	
	/**
	 * STATE_NORMAL or STATE_SCAN; it starts at STATE_NORMAL and lets only one scan run at a time.
	 */
	int mState;
	boolean mSingleChannel;
	Thread mSendThread;
	protected volatile Handler mSendHandler = null;
	/**
	 * Bound to the Looper of the constructing thread, so the timeout in run() executes on that
	 * thread.
	 */
	Handler mOperationHandler = new Handler();
	protected LightProtocol mLightProtocol = null;
	Context mContext;
	protected String mDevAddr;
	protected int mDevPort = 5000;
	protected String mDevCap;
	public String getDevCap() {
		return mDevCap;
	}

	public void setDevCap(String devCap) {
		this.mDevCap = devCap;
	}

	static final String ledCapName = "yk.led";
	/**
	 * Both found callbacks do the same work and always return false; the other callbacks ignore
	 * their events.
	 */
	XlwDevice.XlwDeviceListener mDevListener = new XlwDevice.XlwDeviceListener() {
		
		@Override
		public boolean onSmartFound(String mac, String ip, String ver, String capability) {
			Log.d(TAG, String.format("onSmartFound(count=%d): mac=%s, ip=%s, ver=%s, cap=%s", 
					XlwDevice.getInstance().DeviceCount(), mac, ip, ver, capability));
			// Devices reporting any other capability are only logged.
			if ( capability.equals(ledCapName) )
			{
				addAndConnectDevice(mac, ip);
			}
			return false;
		}
		
		@Override
		public boolean onSearchFound(String mac, String ip, String ver, String capability, String devName) {
			Log.d(TAG, String.format("onSearchFound(count=%d): mac=%s, ip=%s, ver=%s, cap=%s", 
					XlwDevice.getInstance().DeviceCount(), mac, ip, ver, capability));
			if ( capability.equals(ledCapName) )
			{
				addAndConnectDevice(mac, ip);
			}
			
			return false;
		}
		
		// Adds the light with id -1 and port 5000, and overwrites mDevAddr with this device's IP,
		// so the last device found wins. The name is the stored config value keyed by the MAC, or
		// empty. No connection is opened here.
		void addAndConnectDevice(String mac, String ip)
		{
			Light light = mLightManager.addLight((byte) -1, mac, ip);
			light.setPort(5000);
			mDevAddr = ip;
			light.setName(Utils.getStringConfig(mContext, light.getMacAddr(), ""));
			sendConfigChanged(light);
		}
		@Override
		public void onStatusChange(String mac, int status) {
			
		}
		
		@Override
		public void onSendError(String mac, int cmdid, int error) {
			
		}
		
		@Override
		public void onReceive(String deviceId, byte[] data, int len) {
			
		}
	};

	public SocketManager(Context ctx, boolean bSingleChannel) {
		mContext = ctx;
	}
	
	
	/**
	 * The device search runs only when startScan accepted a new scan. The listener is installed
	 * before the device list is cleared and the search starts.
	 */
	public boolean startXlwScan()
	{
		boolean bRet = startScan();
		if ( bRet )
		{
			XlwDevice.getInstance().SetXlwDeviceListener(mDevListener);
			XlwDevice.getInstance().DeviceClear();
			XlwDevice.getInstance().DeviceSearch();
		}
		return bRet;
	}
	
	public void setProtocol(LightProtocol protocol) {
		mLightProtocol = protocol;
	}
	
	public void setLightManager(LightManager lightManager) {
		mLightManager = lightManager;
	}
	
	public LightManager getLightManager() {
		return mLightManager;
	}
	
	/**
	 * Returns false if a scan is already running. Removing the pending timeout first lets a new
	 * scan get its full mScanTimeout milliseconds.
	 */
	public boolean startScan() {
		
		boolean b = false;
		if (mState == STATE_NORMAL) {
			mLightCount = 0;
			mState = STATE_SCAN;
			
			// A scan stopped by hand leaves its timeout queued; it must not end this scan.
			mOperationHandler.removeCallbacks(this);
			mOperationHandler.postDelayed(this, mLightProtocol.mScanTimeout);
			b = true;
		}
		return b;
	}
	
	/**
	 * Does nothing unless scanning, so a late timeout after a manual stop sends no second
	 * broadcast. run() passes true.
	 */
	public void stopScan(boolean timeout) {
		if (mState == STATE_SCAN) {
			mState = STATE_NORMAL;
			
			Intent intent = new Intent();
			intent.setAction(STOP_WAIT);
			intent.putExtra("timeout", timeout);
			intent.putExtra("state", STATE_SCAN);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * The scan timeout; it ends the scan only if one is still running.
	 */
	public void run() {
		switch (mState) {
		case STATE_SCAN:
			stopScan(true);
			break;
		}
	}
	
    /*解析数据，用于继承实现*/
    public int onRecvData(byte[] buffer, int len) 
    {
    	return 0;
    }

    public boolean start(String IpAddr, int port)
    {
	    return true;
    }

	public void stop()
	{
	}
	
	public abstract void queryLightState(Light light);

	public abstract void turnOnAllLight(Light light, boolean on);

	public abstract void turnOnLight(Light light, boolean on);

	public abstract void updateLightState(Light light);
	
	public abstract boolean isConnected();
	
	public abstract boolean isConnected(Light light);
	
	/**
	 * Posts COMMAND_SEND_PACKET with the array as obj and data.length as arg1. mSendHandler must
	 * be set before this is called.
	 */
	protected void postMessage(byte[] data, int len) {
		mSendHandler.obtainMessage(COMMAND_SEND_PACKET, data.length, 0, data)
        .sendToTarget();
	}
	
	/**
	 * Receivers get the light's "id" and "mac" extras. sendConfigChanged below uses the same
	 * extras under DEVICE_CONFIG_CHANGED.
	 */
	public void sendLightChanged(Light light) {
		Intent intent = new Intent();
		intent.setAction(LIGHT_DATA_CHANGED);
		intent.putExtra("id", light.getId());
		intent.putExtra("mac", light.getMacAddr());
		
		mContext.sendBroadcast(intent);
	}
	
	public void sendConfigChanged(Light light) {
		Intent intent = new Intent();
		intent.setAction(DEVICE_CONFIG_CHANGED);
		intent.putExtra("id", light.getId());
		intent.putExtra("mac", light.getMacAddr());
		
		mContext.sendBroadcast(intent);
	}
}
