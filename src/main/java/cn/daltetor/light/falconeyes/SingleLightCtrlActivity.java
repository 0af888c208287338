/*
 * Controls one light through the inherited mSocketManager. A scan starts when the screen is
 * created, the manager is stopped on destroy, and a config change redraws the light and restarts
 * the socket. The first connected state sends one state query. The light's display name is kept in
 * string config, keyed by its MAC address.
 */
package cn.daltetor.light.falconeyes;

import android.os.Bundle;
import android.view.View;

import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.SocketClient;

public class SingleLightCtrlActivity extends LightCtrlActivity {
	/**
	 * Set once the first query is sent, so later reconnects do not query again; only onCreate
	 * resets it.
	 */
	boolean mIsSyncState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSocketManager.startXlwScan();
		mIsSyncState = false;
	}
	
	@Override
	public void onDestroy() {
		mSocketManager.stop();
		super.onDestroy();
	}

	@Override
	public void onLightConfigChanged(Light light) {
		onLightDataChanged(light);
		mSocketManager.start(null, 0);
	}

	@Override
	public void onSocketStateChanged(int state) {
		switch (state) {
        case SocketClient.SOCKET_STATE_CONNECTED:
    		// query the light state once after the socket comes up
    		if (!mIsSyncState) {
    			mSocketManager.queryLightState(mLight);
    			mIsSyncState = true;
    		}
			break;
        }
	}
	
	@Override
	public void onSocketError(int error, String msg) {
		
	}
	
	@Override
	public void saveLight() {
		// A missing entry reads back as "xxxxx", which ordinary names do not match, so an unsaved
		// name is written; an unchanged name skips the write.
		String oldName = Utils.getStringConfig(this,
				mLight.getMacAddr(), "xxxxx");
		if (! oldName.equals(mLight.getName()))
			Utils.saveStringConfig(this,
					mLight.getMacAddr(), mLight.getName());
	}

	@Override
	public void loadLight() {
		super.loadLight();
		// A null result means nothing was saved for this MAC, so the name set by the base load is
		// kept.
		String name = Utils.getStringConfig(this, mLight.getMacAddr(), null);
		if (name != null) {
			mLight.setName(name);
		}
	} 
	
	public void onWifiSetup(View view) {
	}

}
