/*
 * Tests the single-light and multi-light control screens against the lights of the StandInLights
 * that Screens.lights returns, light 0 two-colour and light 1 single-colour. Each test reaches its
 * screen as a user would, from Splash or from the light list, and waits until it shows the light
 * at 80% before acting. Light state changes on other threads, so waitFor polls for each expected
 * change. tearDown closes the multi-channel sockets and stops the single-channel manager, so the
 * next test starts with neither in use.
 */
package cn.daltetor.light.falconeyes;

import static cn.daltetor.light.falconeyes.Screens.input;
import static cn.daltetor.light.falconeyes.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.daltetor.light.comm.Utils;
import cn.daltetor.light.socket.MultiChannelSocketManager;
import stub.StandInLights;

@RunWith(RobolectricTestRunner.class)
public class LightCtrlTest {
	StandInLights.Light mTwoColour;
	StandInLights.Light mSingle;

	@Before
	public void setUp() throws Exception {
		StandInLights stand = Screens.lights();
		mTwoColour = stand.lights.get(0);
		mSingle = stand.lights.get(1);
	}

	@After
	public void tearDown() {
		((MultiChannelSocketManager) LightApplication.getMultiChannelManager()).closeSockets();
		LightApplication.getSingleChannelManager().stop();
	}

	/** The single-light screen from Splash, once it shows the light it found. */
	SingleLightCtrlActivity openSingle() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.single_lights).performClick();
		SingleLightCtrlActivity ctrl = Screens.next(splash);
		// The screen may show a disabled light first; it is ready once the light is enabled and
		// the brightness text reads "80%".
		waitFor(() -> !ctrl.mLight.isDisable() && text(ctrl, R.id.btText).equals("80%"));
		return ctrl;
	}

	/** The control screen of the list's first light, the two-colour one. */
	MultiLightCtrlActivity openFromList() throws Exception {
		LightListActivity list = Robolectric.buildActivity(LightListActivity.class).setup().get();
		// The manager must hold both lights and have read the first one's brightness before its
		// row is clicked.
		waitFor(() -> LightApplication.getMultiLightManager().getLightCount() == 2
				&& LightApplication.getMultiLightManager().getLight(0).getBrightness() == 80);
		Screens.row(list, 0).findViewById(R.id.devId).performClick();
		MultiLightCtrlActivity ctrl = Screens.next(list);
		waitFor(() -> text(ctrl, R.id.btText).equals("80%"));
		return ctrl;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(LightCtrlActivity ctrl, int id) {
		return text(ctrl.getWindow().getDecorView(), id);
	}

	/**
	 * Sends one touch straight to onTouch of the ring view; the return value tells whether the
	 * ring took the touch.
	 */
	static boolean touch(LightCtrlActivity ctrl, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		return ctrl.onTouch(ctrl.findViewById(R.id.iv_ct), event);
	}

	@Test
	public void singleScreenFindsConnectsAndShowsTheLight() throws Exception {
		SingleLightCtrlActivity ctrl = openSingle();
		assertEquals(View.GONE, ctrl.findViewById(R.id.none_light).getVisibility());
		assertTrue(((CheckBox) ctrl.findViewById(R.id.lightPower)).isChecked());
		// Which of the two lights the single screen picks is not fixed, so the expected MAC and
		// cct panel come from the light it shows.
		StandInLights.Light shown = ctrl.mLight.getMacAddr().equals(mSingle.mac) ? mSingle : mTwoColour;
		assertTrue(text(ctrl, R.id.devId).endsWith("\n" + shown.mac));
		assertEquals(shown.twoColour ? View.VISIBLE : View.GONE, ctrl.findViewById(R.id.light_cct_ctrl).getVisibility());
		// A disabled light brings the none_light view back after loadLight.
		ctrl.mLight.setDisable(true);
		ctrl.loadLight();
		assertEquals(View.VISIBLE, ctrl.findViewById(R.id.none_light).getVisibility());
	}

	@Test
	public void singleScreenSavesTheNameUnderTheMac() throws Exception {
		SingleLightCtrlActivity ctrl = openSingle();
		ctrl.findViewById(R.id.devId).performClick();
		input(ctrl, "Porch");
		assertEquals("Porch\n" + ctrl.mLight.getMacAddr(), text(ctrl, R.id.devId));
		assertEquals("Porch", Utils.getStringConfig(ctrl, ctrl.mLight.getMacAddr(), null));
		// An empty name from the light is replaced on the next data change by the name saved under
		// its MAC.
		ctrl.mLight.setName("");
		ctrl.onLightDataChanged(ctrl.mLight);
		assertEquals("Porch", ctrl.mLight.getName());
	}

	@Test
	public void multiScreenShowsTheLightInTheLedFont() throws Exception {
		MultiLightCtrlActivity ctrl = openFromList();
		assertEquals(mTwoColour.mac, ctrl.mLight.getMacAddr());
		// The temperature text puts a space after each character, "4 0 0 0 K " for 4000 K.
		assertEquals("4 0 0 0 K ", text(ctrl, R.id.cctText));
		assertEquals(80, ((SeekBar) ctrl.findViewById(R.id.brightBar)).getProgress());
		assertEquals("fonts/unidream_led.ttf",
				shadowOf(((TextView) ctrl.findViewById(R.id.cctText)).getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void controlsChangeTheLightOnlyWhilePowerIsOn() throws Exception {
		MultiLightCtrlActivity ctrl = openFromList();
		CheckBox power = (CheckBox) ctrl.findViewById(R.id.lightPower);
		// While power is off, onColor2 leaves kcct at 4000 and the ring refuses the touch.
		power.performClick();
		waitFor(() -> !mTwoColour.power);
		ctrl.onColor2(null);
		assertEquals(4000, ctrl.mLight.getKcct());
		assertFalse(touch(ctrl, MotionEvent.ACTION_DOWN, 120, 120));
		power.performClick();
		waitFor(() -> mTwoColour.power);
		// Back on, onColor2 sets 5000 K on the light and the screen.
		ctrl.onColor2(null);
		waitFor(() -> mTwoColour.kcct == 5000);
		assertEquals("5 0 0 0 K ", text(ctrl, R.id.cctText));
		((SeekBar) ctrl.findViewById(R.id.brightBar)).setProgress(50);
		waitFor(() -> mTwoColour.bright == 50);
		// A touch at y 120 is sent on release: 120 / 3 = 40 steps, 3000 + 40 * 62 = 5480 K.
		assertTrue(touch(ctrl, MotionEvent.ACTION_DOWN, 120, 120));
		assertTrue(touch(ctrl, MotionEvent.ACTION_UP, 120, 120));
		waitFor(() -> mTwoColour.kcct == 5480);
		ctrl.findViewById(R.id.cctText).performClick();
		// 8001 is above the 8000 K top, so the dialog stays open; 6000 is then accepted.
		assertFalse(input(ctrl, "8001").isFinishing());
		input(ctrl, "6000");
		waitFor(() -> mTwoColour.kcct == 6000);
		ctrl.onColor4(null);
		waitFor(() -> mTwoColour.kcct == 8000);
	}

	@Test
	public void ringTouchAreaAndSteps() throws Exception {
		MultiLightCtrlActivity ctrl = openFromList();
		// the picture is a disc: its transparent corners and the 10px edge take no touch
		assertFalse(touch(ctrl, MotionEvent.ACTION_DOWN, 12, 12));
		assertFalse(touch(ctrl, MotionEvent.ACTION_DOWN, 120, 5));
		assertFalse(touch(ctrl, MotionEvent.ACTION_DOWN, 120, 240));
		assertTrue(touch(ctrl, MotionEvent.ACTION_DOWN, 120, 12));
		// 240px high: one 62K step every 3px from 3000K, the ends snapped to 3000K and 8000K
		assertEquals(3000, ctrl.getRingColor(-5, 0));
		// y 8 would be 2 steps, 3124 K, but is snapped to 3000; y 12 is 4 steps, 3000 + 4 * 62 =
		// 3248.
		assertEquals(3000, ctrl.getRingColor(8, 0));
		assertEquals(3248, ctrl.getRingColor(12, 0));
		assertEquals(5480, ctrl.getRingColor(120, 0));
		// 237 / 3 = 79 steps, 3000 + 79 * 62 = 7898; 240 and beyond give 8000.
		assertEquals(7898, ctrl.getRingColor(237, 0));
		assertEquals(8000, ctrl.getRingColor(240, 0));
		assertEquals(8000, ctrl.getRingColor(1000, 0));
	}

	@Test
	public void wifiIconShowsTheLevelAndClosesTheScreen() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setRssi(-50);
		WifiManager wifi = (WifiManager) LightApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		MultiLightCtrlActivity ctrl = openFromList();
		ImageView icon = (ImageView) ctrl.findViewById(R.id.wifiFlag);
		// RSSI -50 on a five-level scale, plus one, is the icon's image level.
		assertEquals(1 + WifiManager.calculateSignalLevel(-50, 5), icon.getDrawable().getLevel());
		// Both a click and a long click on the Wi-Fi icon finish the control screen.
		icon.performClick();
		assertTrue(ctrl.isFinishing());
		MultiLightCtrlActivity again = openFromList();
		again.findViewById(R.id.wifiFlag).performLongClick();
		assertTrue(again.isFinishing());
	}
}
