/*
 * Drives the Splash activity under Robolectric and checks which screen it starts: the target of
 * each button, the automatic switch to the light list after ten seconds, the about link, and that
 * back also finishes the list it opened. Each test builds a fresh activity with setup() and reads
 * started intents from the activity's shadow. getNextStartedActivity removes the intent it
 * returns, so each check sees only what was started since the previous one.
 */
package cn.daltetor.light.falconeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Gives the class name of the next intent Splash started and removes that intent from the
	 * shadow's queue; it throws NullPointerException when nothing was started, so tests that
	 * expect no start call assertNull on the intent instead.
	 */
	static String next(Splash splash) {
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void buttonsOpenTheListAndTheSingleLightScreen() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(splash.getApplication() instanceof LightApplication);
		splash.findViewById(R.id.multi_lights).performClick();
		assertEquals(LightListActivity.class.getName(), next(splash));
		splash.findViewById(R.id.single_lights).performClick();
		assertEquals(SingleLightCtrlActivity.class.getName(), next(splash));
		// a button press cancels the 10 s timer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void animatesAndOpensTheListAfterTenSeconds() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(((AnimationDrawable) ((ImageView) splash.findViewById(R.id.banner)).getDrawable()).isRunning());
		assertTrue(((AnimationDrawable) ((ImageView) splash.findViewById(R.id.multi_lights)).getDrawable()).isRunning());
		// After nine seconds of idling the timer has not fired; one more second reaches ten and
		// the list opens, so the switch happens at ten seconds and not earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LightListActivity.class.getName(), next(splash));
	}

	@Test
	public void aboutOpensTheMakersPageAndBackExits() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// This image acts as the about button: it starts a view intent for a web page rather than
		// an activity class.
		splash.findViewById(R.id.imageView3).performClick();
		Intent about = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("http://www.vendor.example/", about.getDataString());
		splash.findViewById(R.id.multi_lights).performClick();
		LightListActivity list = Screens.next(splash);
		// Back on Splash must finish both Splash and the list activity it started, which
		// Screens.next built as a live activity.
		splash.onBackPressed();
		assertTrue(splash.isFinishing() && list.isFinishing());
	}
}
