package cn.daltetor.light.falconeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void buttonsOpenTheListAndTheSingleLightScreen() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(splash.getApplication() instanceof LightApplication);
		splash.findViewById(R.id.multi_lights).performClick();
		assertEquals(LightListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.findViewById(R.id.single_lights).performClick();
		assertEquals(SingleLightCtrlActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// a button press cancels the 10 s timer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
