/*
 * Tests LightListActivity with the two lights from Screens.lights, light 0 two-colour and light 1
 * single-colour. setUp saves "Desk" under the two-colour light's MAC, opens the list and waits
 * until the manager holds both lights with their state read. The tests then work the row controls,
 * the header power and select-all boxes, scene buttons, renaming and smart config, and check the
 * outcome both on screen and in the lights' own state. That state changes on other threads, so
 * each change is awaited with waitFor.
 */
package cn.daltetor.light.falconeyes;

import static cn.daltetor.light.falconeyes.Screens.answer;
import static cn.daltetor.light.falconeyes.Screens.dialog;
import static cn.daltetor.light.falconeyes.Screens.input;
import static cn.daltetor.light.falconeyes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renrolor.util.XlwDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.model.Light;
import cn.daltetor.light.socket.MultiChannelSocketManager;
import stub.StandInLights;

@RunWith(RobolectricTestRunner.class)
public class LightListTest {
	StandInLights mStand;
	StandInLights.Light mTwoColour;
	StandInLights.Light mSingle;
	LightListActivity mList;

	@Before
	public void setUp() throws Exception {
		mStand = Screens.lights();
		mTwoColour = mStand.lights.get(0);
		mSingle = mStand.lights.get(1);
		// Saved before the list opens, so the first scan already names the light.
		Utils.saveStringConfig(LightApplication.getInstance(), mTwoColour.mac, "Desk");
		mList = Robolectric.buildActivity(LightListActivity.class).setup().get();
		// A non-zero kcct shows the two-colour light's temperature has arrived, which the "4000K"
		// row text needs.
		waitFor(() -> LightApplication.getMultiLightManager().getLightCount() == 2 && light(0).getBrightness() == 80
				&& light(1).getBrightness() == 80 && light(0).getKcct() != 0);
	}

	@After
	public void tearDown() {
		((MultiChannelSocketManager) LightApplication.getMultiChannelManager()).closeSockets();
	}

	Light light(int pos) {
		return LightApplication.getMultiLightManager().getLight(pos);
	}

	View row(int pos) {
		return Screens.row(mList, pos);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void scanShowsEachLightOnceWithItsSavedName() throws Exception {
		// A saved name is shown above the MAC; with none the row shows the IP, and a single-colour
		// light's ct field is empty.
		assertEquals("Desk\n" + mTwoColour.mac, text(row(0), R.id.devId));
		assertEquals("80%", text(row(0), R.id.brightness));
		assertEquals("4000K", text(row(0), R.id.ct));
		assertEquals(mSingle.ip + "\n" + mSingle.mac, text(row(1), R.id.devId));
		assertEquals("", text(row(1), R.id.ct));
		assertEquals(mList.blackColor, ((TextView) row(0).findViewById(R.id.devId)).getCurrentTextColor());
	}

	@Test
	public void aLightNotConnectedIsRedAndRefusesChanges() throws Exception {
		// A third light added by hand and not connected gets a red name; clicking its brightness
		// only toasts pleaseConnectLight and starts no dialog.
		LightApplication.getMultiLightManager().addLight((byte) -1, "0011223344AA", "127.0.0.9").setPower(true);
		mList.onRefreshUI();
		View row = row(2);
		assertEquals(mList.redColor, ((TextView) row.findViewById(R.id.devId)).getCurrentTextColor());
		row.findViewById(R.id.brightness).performClick();
		assertEquals(mList.getString(R.string.pleaseConnectLight), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mList).getNextStartedActivityForResult());
	}

	@Test
	public void rowPowerBoxSwitchesThatLight() throws Exception {
		((CheckBox) row(0).findViewById(R.id.aPower)).setChecked(false);
		waitFor(() -> !mTwoColour.power);
		assertTrue(mSingle.power);
	}

	@Test
	public void headerPowerBoxSwitchesEveryLight() throws Exception {
		// The header box starts checked with every light on; unchecking it switches both off and
		// it stays unchecked.
		CheckBox all = (CheckBox) mList.findViewById(R.id.lightPower);
		assertTrue(all.isChecked());
		all.setChecked(false);
		waitFor(() -> !mTwoColour.power && !mSingle.power);
		assertFalse(all.isChecked());
	}

	@Test
	public void brightnessDialogChangesEverySelectedLight() throws Exception {
		((CheckBox) mList.findViewById(R.id.selectAll)).setChecked(true);
		assertTrue(light(0).isSelected() && light(1).isSelected());
		row(1).findViewById(R.id.brightness).performClick();
		Activity refused = input(mList, "101");
		assertFalse(refused.isFinishing());
		input(mList, "40");
		waitFor(() -> mTwoColour.bright == 40 && mSingle.bright == 40);
		assertEquals("40%", text(row(0), R.id.brightness));
	}

	@Test
	public void colourTemperatureDialogOnlyForTwoColourLights() throws Exception {
		// The single-colour light opens no dialog; the two-colour one gets a 3000..8000 K dialog,
		// and 6500 leaves the single light at 5500.
		row(1).findViewById(R.id.ct).performClick();
		assertNull(shadowOf(mList).getNextStartedActivityForResult());
		row(0).findViewById(R.id.ct).performClick();
		assertEquals("Colour temperature (3000 to 8000 K)", ((TextView) dialog(mList).findViewById(R.id.title)).getText());
		assertFalse(input(mList, "2999").isFinishing());
		input(mList, "6500");
		waitFor(() -> mTwoColour.kcct == 6500);
		assertEquals(5500, mSingle.kcct);
	}

	@Test
	public void renameRefusesACommaAndSurvivesARescan() throws Exception {
		row(1).findViewById(R.id.devId).performLongClick();
		// A name containing a comma is refused with a toast.
		input(mList, "a,b");
		assertEquals(mList.getString(R.string.name_no_include_comma), ShadowToast.getTextOfLatestToast());
		row(1).findViewById(R.id.devId).performLongClick();
		input(mList, "Shelf");
		assertEquals("Shelf\n" + mSingle.mac, text(row(1), R.id.devId));
		// a rescan names each light again from what is saved under its MAC
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		XlwDevice.getInstance().DeviceClear();
		mList.findViewById(R.id.imageView5).performClick();
		waitFor(() -> XlwDevice.getInstance().DeviceCount() == 2);
		assertEquals("Shelf", light(1).getName());
	}

	@Test
	public void scenesSaveLoadAndDelete() throws Exception {
		Button groupA = (Button) mList.findViewById(R.id.groupA);
		// Picking scene A turns its button blue.
		groupA.performClick();
		assertEquals(mList.blueColor, groupA.getCurrentTextColor());
		mList.findViewById(R.id.save).performClick();
		Activity ask = dialog(mList);
		ask.findViewById(R.id.ok).performClick();
		answer(mList, ask);
		// The saved scene is the light count, then for each light its MAC, name, kcct, brightness
		// and a final flag, false for the two-colour light and true for the single one; the
		// unnamed light has an empty name field.
		assertEquals("2," + mTwoColour.mac + ",Desk,4000,80,false," + mSingle.mac + ",,5500,80,true",
				Utils.getStringConfig(mList, "groupA", null));
		row(0).findViewById(R.id.brightness).performClick();
		input(mList, "30");
		waitFor(() -> mTwoColour.bright == 30);
		// A long press loads scene A, bringing brightness back to 80 and toasting
		// loadGroupSuccess.
		groupA.performLongClick();
		waitFor(() -> mTwoColour.bright == 80);
		assertEquals(mList.getString(R.string.loadGroupSuccess, "groupA"), ShadowToast.getTextOfLatestToast());
		// Delete, once confirmed, removes "groupA" from config and turns the button black again.
		mList.findViewById(R.id.delete).performClick();
		ask = dialog(mList);
		ask.findViewById(R.id.ok).performClick();
		answer(mList, ask);
		assertNull(Utils.getStringConfig(mList, "groupA", null));
		assertEquals(mList.blackColor, groupA.getCurrentTextColor());
	}

	void setSsid(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) mList.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * The title is the devId text of the screen's header, not of a row.
	 */
	String title() {
		return text(mList.getWindow().getDecorView(), R.id.devId);
	}

	@Test
	public void smartConfigSendsThePasswordAndAddsTheLightsThatJoin() throws Exception {
		setSsid("Home");
		// The password is saved under "leds-" followed by the SSID.
		Utils.saveStringConfig(mList, "leds-Home", "old");
		// Empties the list so the count of two is reached only by lights added after smart config
		// starts.
		LightApplication.getMultiLightManager().clearList();
		mList.findViewById(R.id.setting).performClick();
		EditText password = (EditText) dialog(mList).findViewById(R.id.value);
		assertEquals("old", password.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		input(mList, "secret");
		assertEquals("secret", Utils.getStringConfig(mList, "leds-Home", null));
		// While smart config runs, the title shows smartConfiging above the SSID.
		assertEquals(mList.getString(R.string.smartConfiging) + "\nHome", title());
		waitFor(() -> LightApplication.getMultiLightManager().getLightCount() == 2 && LightApplication.getMultiChannelManager().isConnected(light(1)));
		// A second click stops smart config, leaving the title's first line empty.
		mList.findViewById(R.id.setting).performClick();
		assertEquals("\nHome", title());
	}

	@Test
	public void longPressOpensWifiSettingsAndANewNetworkRestartsSmartConfig() throws Exception {
		// A long press on setting or on wifiFlag each opens the system Wi-Fi settings for a
		// result.
		mList.findViewById(R.id.setting).performLongClick();
		Intent settings = shadowOf(mList).getNextStartedActivityForResult().intent;
		assertEquals("com.android.settings.wifi.WifiSettings", settings.getComponent().getClassName());
		mList.findViewById(R.id.wifiFlag).performLongClick();
		settings = shadowOf(mList).getNextStartedActivityForResult().intent;
		LightApplication.getMultiLightManager().clearList();
		setSsid("Other");
		// Returning OK with a new SSID restarts smart config for "Other" and both lights are added
		// again.
		shadowOf(mList).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(mList.getString(R.string.smartConfiging) + "\nOther", title());
		waitFor(() -> LightApplication.getMultiLightManager().getLightCount() == 2);
		mList.findViewById(R.id.setting).performClick();
		assertEquals("\nOther", title());
	}

	@Test
	public void backReturnsToSplash() {
		// back finishes the list and starts Splash.
		mList.findViewById(R.id.back).performClick();
		assertTrue(mList.isFinishing());
		assertEquals(Splash.class.getName(), shadowOf(mList).getNextStartedActivity().getComponent().getClassName());
	}
}
