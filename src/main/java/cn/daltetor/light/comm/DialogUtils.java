/*
 * Shows a modal alert with a title, a message and one OK button that only closes it.
 */
package cn.daltetor.light.comm;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

	public static void showMessage(Activity activity, int title, int message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
