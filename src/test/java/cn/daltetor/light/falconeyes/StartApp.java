package cn.daltetor.light.falconeyes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as its manifest joins it, lets Splash's own 10 s timer open the light list, and
 * prints what the list shows for each light. Start the stand-in lights first (see README); the
 * default test run leaves this out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		LightListActivity list = Screens.next(splash);
		// the lights answer the search, connect and report their state
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		System.out.println("title: " + text(list.getWindow().getDecorView(), R.id.devId).replace('\n', ' '));
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			System.out.println("light: " + text(row, R.id.devId).replace('\n', ' ') + "  " + text(row, R.id.brightness)
					+ "  " + text(row, R.id.ct));
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
