/*
 * Static helpers that query Android's WifiManager and ConnectivityManager for the current Wi-Fi
 * SSID and signal level, and for whether any network, Wi-Fi or mobile is connected, plus a
 * launcher for the system Wi-Fi settings screen. Each call fetches the system service from the
 * given Context and reads it afresh, so results reflect the state at the moment of the call.
 * openWifiSetting takes an Activity so that the settings screen's return reaches that activity's
 * onActivityResult under the given request code.
 */
package cn.daltetor.light.comm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

	// get current connected wifi strength
	// return -1 when not connected
	public static int getStrength(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int strength = -1;
		// Not connected: no SSID, or the platform's UNKNOWN_SSID.
		if (wifiInfo.getSSID() != null && !WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
			// calculateSignalLevel maps RSSI onto 5 levels, 0 to 4, so a connected network yields
			// 0 to 4 and never -1.
			strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
		}
		return strength;
	}

	public static String getCurrentWifiSsid(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String ssid = null;
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
			// Android wraps UTF-8 SSIDs in double quotes, so the value goes through
			// StringUtils.removeQuotes before callers such as checkApMatch compare it with a typed
			// name. Unlike getStrength, the UNKNOWN_SSID placeholder is not filtered here, so a
			// disconnected phone can yield that text rather than null.
			ssid = ssid == null ? null : StringUtils.removeQuotes(ssid);
		}
		return ssid;
	}

    public static boolean openWifiSetting(Activity context, int requestCode) {
            boolean result = false;
            try {
    			// The Settings app's WifiSettings class is addressed by explicit component. When
    			// it cannot be found, startActivityForResult throws ActivityNotFoundException and
    			// false is returned.
    			Intent intent = new Intent(Intent.ACTION_MAIN);
    			intent.addCategory(Intent.CATEGORY_LAUNCHER);
    			intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
    			
    			context.startActivityForResult(intent, requestCode);
            	result = true;
            } catch (ActivityNotFoundException fe) {
            	// settings screen not available, report failure
            }
            return result;
    }

    /**
     * Check if there is any connectivity
     */
    public static boolean isNetworkConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                    // Any single network in state CONNECTED makes the result true; a null service
                    // or a null list gives false.
                    NetworkInfo[] info = cm.getAllNetworkInfo();
                    if (info != null) {
                            for (int i = 0; i < info.length; i++) {
                                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                            return true;
                                    }
                            }
                    }
            }
            return false;
    }

    /**
     * Check if there is any connectivity to a Wifi network
     */
    public static boolean isWifiConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A device without Wi-Fi gets null here, which is reported as not connected.
            NetworkInfo mWiFiNetworkInfo = cm
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                    return mWiFiNetworkInfo.isConnected();
            }
            return false;
    }

    /**
     * Check if there is any connectivity to a mobile network
     */
    public static boolean isMobileConnected(Context context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                    return mMobileNetworkInfo.isConnected();
            }
            return false;
    }

    /**
     * Get the type of the active network, -1 when none is available
     */
    public static int getConnectedType(Context context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no default network. The result is a
            // ConnectivityManager TYPE_ constant such as TYPE_WIFI or TYPE_MOBILE, with -1
            // covering both null and not-available.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    return mNetworkInfo.getType();
            }
            return -1;
    }

}
