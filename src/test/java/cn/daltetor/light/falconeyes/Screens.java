package cn.daltetor.light.falconeyes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stub.StandInLights;

/**
 * Test helpers that move through the screens as a user does: the next screen an activity starts,
 * a dialog's answer, and waiting for the lights' answers on the main looper.
 */
public class Screens {
	private static StandInLights sLights;

	/** The stand-in lights on loopback, started once for the whole run, each back on at 80%. */
	public static synchronized StandInLights lights() throws Exception {
		if (sLights == null) {
			sLights = StandInLights.start(2);
		}
		for (StandInLights.Light light : sLights.lights) {
			light.power = true;
			light.bright = 80;
			light.kcct = light.twoColour ? 4000 : 5500;
		}
		return sLights;
	}

	/** Runs the main looper until the condition holds, for up to 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Opens the screen that the activity asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A row of the light list, as its adapter shows it. */
	public static View row(LightListActivity list, int pos) {
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		return listView.getAdapter().getView(pos, null, listView);
	}

	/** Opens the dialog that the activity started for a result. */
	public static <T extends Activity> T dialog(Activity from) throws Exception {
		return start(shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	/** Types the text into the input dialog that the activity opened and presses OK. */
	public static Activity input(Activity from, String text) throws Exception {
		Activity dialog = dialog(from);
		((EditText) dialog.findViewById(R.id.value)).setText(text);
		dialog.findViewById(R.id.ok).performClick();
		if (dialog.isFinishing()) {
			answer(from, dialog);
		}
		return dialog;
	}

	/** Hands the finished dialog's result back to the activity that asked for it. */
	public static void answer(Activity from, Activity dialog) {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}
}
