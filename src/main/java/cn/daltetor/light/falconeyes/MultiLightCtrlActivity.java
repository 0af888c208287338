/*
 * Controls a single light, reached from the list by its MAC address, reusing LightCtrlActivity's
 * screen with the application-wide multi-channel manager. onCreate finds the light and asks the
 * manager to check its connection. The receiver passes data, config, state and error broadcasts to
 * the base class hooks, and a new connection queries the light's state. On destroy the shared
 * manager is stopped and the receiver unregistered.
 */
package cn.daltetor.light.falconeyes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.MultiChannelSocketManager;
import cn.daltetor.light.socket.SocketClient;

public class MultiLightCtrlActivity extends LightCtrlActivity {
	LightReceiver mMultiLightReceiver=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mac=getIntent().getStringExtra("arg1");
		// The light is looked up with id 0 for the MAC address that the list's onLightClick passes
		// as "arg1".
		mLight=LightApplication.getMultiLightManager().getLight(mac,(byte)0);
		mSocketManager=LightApplication.getMultiChannelManager();
    	((MultiChannelSocketManager)mSocketManager).checkConnect(mLight);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSocketManager.stop();
		this.unregisterReceiver(mMultiLightReceiver);
	}
	@Override
	public void onSocketStateChanged( int state) {
		if (state == SocketClient.SOCKET_STATE_CONNECTED) {
			mSocketManager.queryLightState(mLight);
		}
	}
	@Override
	public void initLightBroadcast(){
		mMultiLightReceiver = new LightReceiver();
		  IntentFilter filter = new IntentFilter();
		  filter.addAction("cn.daltetor.light.DATA_CHANGED");
		  filter.addAction("cn.daltetor.light.CONFIG_CHANGED");
		  filter.addAction("cn.daltetor.socket.STATE_CHANGE");
		  filter.addAction("cn.daltetor.socket.ERROR_STATE");
		  this.registerReceiver(mMultiLightReceiver, filter);
	}
	class LightReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("cn.daltetor.light.DATA_CHANGED")){
				// When the extra is missing the id defaults to 0xFF. A light that is not found is
				// passed on as null.
				byte id=intent.getByteExtra("id", (byte)0xFF);
				String mac=intent.getStringExtra("mac");
				Light light=mLightManager.getLight(mac,id);
				onLightDataChanged(light);
			}else  if(action.equals("cn.daltetor.light.CONFIG_CHANGED")){
				byte id=intent.getByteExtra("id", (byte)0xFF);
				String mac=intent.getStringExtra("mac");
				Light light=mLightManager.getLight(mac,id);
				onLightConfigChanged(light);
			}else  if(action.equals("cn.daltetor.socket.STATE_CHANGE")){
				int state=intent.getIntExtra("state", SocketClient.SOCKET_STATE_DISCONNECT);
				onSocketStateChanged(state);
			}else if(action.equals("cn.daltetor.socket.ERROR_STATE")){
				int error=intent.getIntExtra("error", 0);
				String msg=intent.getStringExtra("message");
				onSocketError(error,msg);
			}
        }
	}
}
