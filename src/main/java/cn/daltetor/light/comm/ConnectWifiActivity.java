/*
 * Screen for joining the device's Wi-Fi access point. The user edits the expected AP name,
 * prefilled from the "connectAp" setting with "BYL-2.4G-box" as fallback, and the screen shows the
 * phone's current SSID. checkApMatch compares the two after each edit, on return from the system
 * Wi-Fi settings (request code wifi_setting_activity) and before connecting, and toggles the alert
 * text. onConnect then branches on the Wi-Fi adapter state, showing a message unless Wi-Fi is
 * enabled; otherwise it holds a CheckSocketTask in mCheckSocketTask around the checkSocketConnect
 * call. onDestroy cancels the task if one is still held.
 */
package cn.daltetor.light.comm;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.daltetor.light.falconeyes.R;

public class ConnectWifiActivity extends BaseLightActivity{

	TextView mCurrentAp;
	TextView mAlertText;
	EditText mDeviceAp;
	/**
	 * Request code for the Wi-Fi settings screen; onActivityResult matches on it to refresh the
	 * SSID, so other launches from this activity need different codes.
	 */
	public static int wifi_setting_activity = 3000;

	
	/**
	 * Task type held in mCheckSocketTask; as shown, doInBackground returns true and the other
	 * callbacks do nothing.
	 */
	public class CheckSocketTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected void onPostExecute(Boolean result) {
			
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}


	// the current AP must start with the device AP name (when it has at least 4 chars)
	boolean checkApMatch() {
		String current_ap = WifiUtils.getCurrentWifiSsid(this);
		String device_ap = mDeviceAp.getText().toString();
		
		// Names shorter than 4 chars always pass. Otherwise indexOf == 0 is a prefix test: device
		// "BYL-2.4G-box" matches current "BYL-2.4G-box-5" but not "My-BYL-2.4G-box". With no Wi-Fi
		// connection (null SSID) only a short name passes.
		if (device_ap.length() < 4 || (current_ap != null && current_ap.indexOf(device_ap) == 0)) {
			// Setting the alert visibility is a side effect, so every caller refreshes the warning
			// as well as getting the answer.
			mAlertText.setVisibility(View.GONE);
			return true;
		} 
		mAlertText.setVisibility(View.VISIBLE);
		return false;	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.multi_lights_setup);

		mCurrentAp = (TextView)findViewById(R.id.currentAp);
		mAlertText = (TextView)findViewById(R.id.alert);
		// The current SSID is read once here and again only when the settings screen returns.
		mCurrentAp.setText(WifiUtils.getCurrentWifiSsid(this));
		mDeviceAp = (EditText)findViewById(R.id.ledAp);
		String deviceAp = Utils.getStringConfig(this, "connectAp", "BYL-2.4G-box");
		mDeviceAp.setText(deviceAp);
		// The watcher is added after setText, so the prefilled name is not checked; the alert
		// keeps its layout visibility until the first edit or the return from settings.
		mDeviceAp.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				checkApMatch();
			}
		});
		
	}

	/**
	 * Right-button handler; it forwards to onOpenSetting.
	 */
	public void onRightClick(View view) {
		onOpenSetting(view);
	}

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored: the SSID is re-read whenever the settings screen returns, since
        // the user may have switched networks either way.
        if (requestCode == wifi_setting_activity) {
        	mCurrentAp.setText(WifiUtils.getCurrentWifiSsid(this));
        	checkApMatch();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	public void onConnect(View view) {
		if (!checkApMatch()) {
			DialogUtils.showMessage(this, R.string.app_name, R.string.pleaseCheckAp);
		} else {
			WifiManager wm = (WifiManager)this.getSystemService(this.WIFI_SERVICE);
			// DISABLING, DISABLED and UNKNOWN all count as off. ENABLING gets its own message.
			// ENABLED and any other value go to the connect path.
			switch (wm.getWifiState()) {
	        case WifiManager.WIFI_STATE_DISABLING:
	        case WifiManager.WIFI_STATE_DISABLED:
	        case WifiManager.WIFI_STATE_UNKNOWN:
				DialogUtils.showMessage(this, R.string.app_name, R.string.wifiDisabled);				
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				DialogUtils.showMessage(this, R.string.app_name, R.string.wifiEnableing);				
				break;
			case WifiManager.WIFI_STATE_ENABLED:
			default:
			{
				// The task is stored in the field only while checkSocketConnect runs and is
				// cleared right after.
				mCheckSocketTask = new CheckSocketTask();
				checkSocketConnect();
				mCheckSocketTask = null;
				break;
			}
			}
		}
	}
	
	public void checkSocketConnect() {
	}
	
	public void onOpenSetting(View view) {
		// The boolean result is dropped; if the settings activity cannot be found, nothing is
		// shown and onActivityResult is not called.
		WifiUtils.openWifiSetting(this, wifi_setting_activity);
	}

    private CheckSocketTask mCheckSocketTask = null;

	@Override
	protected void onDestroy() {
        // Cancels, with interrupt, only a task that is still held and not already cancelled.
        if (mCheckSocketTask != null && !mCheckSocketTask.isCancelled()) {
        	mCheckSocketTask.cancel(true);
        }
		super.onDestroy();
	}
}
