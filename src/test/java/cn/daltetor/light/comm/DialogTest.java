/*
 * Tests AskYesNoDialog and InputDialog as activities started for a result from a plain caller
 * activity. open takes the intent the caller launched, checks its request code and builds the
 * dialog from it; clicking ok or cancel then sets the result the caller would receive.
 */
package cn.daltetor.light.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.daltetor.light.falconeyes.R;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	Activity mCaller = Robolectric.buildActivity(Activity.class).setup().get();

	<T extends Activity> T open(Class<T> cls, int requestCode) {
		// Fails the test when the last show call started no activity for a result with this
		// request code.
		ShadowActivity.IntentForResult asked = shadowOf(mCaller).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		return Robolectric.buildActivity(cls, asked.intent).setup().get();
	}

	@Test
	public void askYesNoShowsTheTitleAndAnswersOkOrCancel() {
		AskYesNoDialog.show(mCaller, 7, "Save scene A?");
		AskYesNoDialog ask = open(AskYesNoDialog.class, 7);
		assertEquals("Save scene A?", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
		AskYesNoDialog.show(mCaller, 7, "Save scene A?");
		ask = open(AskYesNoDialog.class, 7);
		ask.findViewById(R.id.cancel).performClick();
		assertTrue(ask.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ask).getResultCode());
	}

	/**
	 * Opens the pending InputDialog, types text and presses ok; the returned activity holds the
	 * result, or stays open when the input is refused.
	 */
	InputDialog enter(int requestCode, String text) {
		InputDialog input = open(InputDialog.class, requestCode);
		((EditText) input.findViewById(R.id.value)).setText(text);
		input.findViewById(R.id.ok).performClick();
		return input;
	}

	@Test
	public void textInputKeepsItsMaxLengthAndReturnsTheValue() {
		// A maximum length of 16 keeps only the first 16 characters typed, "a name longer th".
		InputDialog.show(mCaller, 1, R.string.input_light_name, "Desk", 16);
		InputDialog input = enter(1, "a name longer than sixteen");
		assertEquals("a name longer th", shadowOf(input).getResultIntent().getStringExtra("value"));
		// inputPassword preloads the old value and switches the field to a password input type.
		InputDialog.inputPassword(mCaller, 1, "Password", "old", 64);
		input = open(InputDialog.class, 1);
		EditText text = (EditText) input.findViewById(R.id.value);
		assertEquals("old", text.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text.getInputType());
		input.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
	}

	@Test
	public void numberInputTakesOnlyValuesInItsRange() {
		// Both ends of 3000..8000 are accepted, finish the dialog and come back as text in the
		// "value" extra.
		for (String value : new String[] { "3000", "8000" }) {
			InputDialog.show(mCaller, 2, "K", 5000, 3000, 8000);
			InputDialog input = enter(2, value);
			assertTrue(input.isFinishing());
			assertEquals(value, shadowOf(input).getResultIntent().getStringExtra("value"));
		}
		// Below, above, empty and non-numeric input each keep the dialog open and raise the
		// error_value alert; the reset makes sure the alert checked is the one from this entry.
		for (String value : new String[] { "2999", "8001", "", "warm" }) {
			InputDialog.show(mCaller, 2, "K", 5000, 3000, 8000);
			ShadowAlertDialog.reset();
			InputDialog input = enter(2, value);
			assertFalse(input.isFinishing());
			assertEquals(input.getString(R.string.error_value),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		InputDialog.show(mCaller, 2, "K", 5000, 3000, 8000);
		// A dialog with a numeric range uses the plain number input type.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) open(InputDialog.class, 2).findViewById(R.id.value)).getInputType());
	}
}
