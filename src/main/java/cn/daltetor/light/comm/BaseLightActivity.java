package cn.daltetor.light.comm;

import android.app.Activity;
import android.widget.ImageView;

import cn.daltetor.light.model.Light;
import cn.daltetor.light.model.LightManager;
import cn.daltetor.light.socket.SocketManager;

/**
 * Base of the screens that talk to lights: the socket and light managers they use, and the hooks
 * their broadcast receivers call.
 */
public class BaseLightActivity extends Activity {

	protected SocketManager mSocketManager;
	protected LightManager mLightManager;

	public void onLightDataChanged(Light light) {
	}

	public void onLightConfigChanged(Light light) {
	}

	public void onSocketStateChanged(int state) {
	}

	public void onSocketError(int error, String msg) {
		Utils.showMessage(this, msg);
	}

	/**
	 * Shows the Wi-Fi signal level (0..4, or -1 when not connected) plus one as the image level.
	 */
	public void initWifiIcon(int id) {
		ImageView view = (ImageView) findViewById(id);
		view.setImageLevel(WifiUtils.getStrength(this) + 1);
	}
}
