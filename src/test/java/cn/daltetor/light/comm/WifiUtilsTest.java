/*
 * Tests WifiUtils against Robolectric's Wi-Fi and connectivity shadows: the current SSID, the
 * signal level on a 0..4 scale with -1 for no connection, and the connected checks for each
 * network type.
 */
package cn.daltetor.light.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {
	Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void ssidWithoutQuotesAndSignalLevel() {
		// With no connection info set, the level is -1.
		assertEquals(-1, WifiUtils.getStrength(mContext));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home \"1\"");
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		// Quotes inside the name come back unchanged.
		assertEquals("Home \"1\"", WifiUtils.getCurrentWifiSsid(mContext));
		// The shadow's default signal percentage gives the top level, 4; half of it gives 2.
		assertEquals(4, WifiUtils.getStrength(mContext));
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		assertEquals(2, WifiUtils.getStrength(mContext));
		// The signal percentage is a static setting, so it is put back to full before later tests
		// run.
		ShadowWifiManager.setSignalLevelInPercent(1f);
	}

	/**
	 * Builds a NetworkInfo of the given type, state and availability, with subtype 0 and no
	 * detailed state.
	 */
	static NetworkInfo network(int type, NetworkInfo.State state, boolean available) {
		return ShadowNetworkInfo.newInstance(null, type, 0, available, state);
	}

	@Test
	public void connectivityByNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With every network cleared and no active one, all checks report not connected and the
		// type is -1.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(WifiUtils.isNetworkConnected(mContext));
		assertFalse(WifiUtils.isWifiConnected(mContext));
		assertEquals(-1, WifiUtils.getConnectedType(mContext));
		// Wi-Fi connected and active with mobile disconnected: Wi-Fi and any-network checks read
		// true, isMobileConnected false.
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, true);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED, false));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertTrue(WifiUtils.isNetworkConnected(mContext));
		assertTrue(WifiUtils.isWifiConnected(mContext));
		assertFalse(WifiUtils.isMobileConnected(mContext));
		assertEquals(ConnectivityManager.TYPE_WIFI, WifiUtils.getConnectedType(mContext));
	}
}
