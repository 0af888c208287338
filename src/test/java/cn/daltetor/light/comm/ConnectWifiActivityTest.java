/*
 * Robolectric tests of ConnectWifiActivity: how it fills the lights' AP field from the current
 * SSID or from the saved "connectAp" value, when the mismatch alert shows, which message the OK
 * button raises for each Wi-Fi state, and that returning from Wi-Fi settings reads the SSID again.
 * setSsid drives the shadow Wi-Fi manager, and connect reports the dialog a click on OK produced.
 */
package cn.daltetor.light.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.daltetor.light.falconeyes.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectWifiActivityTest {
	WifiManager mWifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

	/**
	 * Replaces the shadow WifiManager's connection info, so the activity's next SSID read returns
	 * ssid.
	 */
	void setSsid(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(mWifi).setConnectionInfo(info);
	}

	/**
	 * Earlier dialogs are cleared first, so null means this click raised no alert; otherwise the
	 * alert's message text is returned.
	 */
	String connect(ConnectWifiActivity activity) {
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.ok).performClick();
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void alertFollowsTheApNameAndConnectChecksWifi() {
		// From the SSID "BYL-2.4G-box-5" the screen shows the SSID unchanged and proposes
		// "BYL-2.4G-box" as the lights' AP.
		setSsid("BYL-2.4G-box-5");
		ConnectWifiActivity activity = Robolectric.buildActivity(ConnectWifiActivity.class).setup().get();
		assertEquals("BYL-2.4G-box-5", ((TextView) activity.findViewById(R.id.currentAp)).getText().toString());
		EditText ap = (EditText) activity.findViewById(R.id.ledAp);
		assertEquals("BYL-2.4G-box", ap.getText().toString());
		View alert = activity.findViewById(R.id.alert);
		// The alert follows the text as it is typed: "Other-AP" shows it and OK then answers
		// pleaseCheckAp.
		ap.setText("Other-AP");
		assertEquals(View.VISIBLE, alert.getVisibility());
		assertEquals(activity.getString(R.string.pleaseCheckAp), connect(activity));
		// Neither "Oth" nor "BYL-2" brings the alert up.
		ap.setText("Oth");
		assertEquals(View.GONE, alert.getVisibility());
		ap.setText("BYL-2");
		assertEquals(View.GONE, alert.getVisibility());
		// With the alert hidden, OK's message depends only on the Wi-Fi state: disabled and
		// enabling each give their own string, enabled gives none.
		shadowOf(mWifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEquals(activity.getString(R.string.wifiDisabled), connect(activity));
		shadowOf(mWifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
		assertEquals(activity.getString(R.string.wifiEnableing), connect(activity));
		shadowOf(mWifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		assertEquals(null, connect(activity));
	}

	@Test
	public void savedApNameAndSettingsReturnReadTheSsidAgain() {
		setSsid("Home");
		// A saved "connectAp" value is shown instead of any name taken from the SSID "Home".
		Utils.saveStringConfig(RuntimeEnvironment.getApplication(), "connectAp", "LAMP-AP");
		ConnectWifiActivity activity = Robolectric.buildActivity(ConnectWifiActivity.class).setup().get();
		assertEquals("LAMP-AP", ((EditText) activity.findViewById(R.id.ledAp)).getText().toString());
		activity.findViewById(R.id.wifiSetup).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.settings.wifi.WifiSettings", settings.getComponent().getClassName());
		// The SSID changes while settings are open; RESULT_OK makes the screen show "LAMP-AP-1",
		// and the alert stays hidden against the AP "LAMP-AP".
		setSsid("LAMP-AP-1");
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("LAMP-AP-1", ((TextView) activity.findViewById(R.id.currentAp)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.alert).getVisibility());
	}
}
