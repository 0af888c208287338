/*
 * Static helpers shared by the screens: starting activities with one string argument, reading and
 * writing the private "config" preferences, short toasts, colour lookup, stopping threads and hex
 * dumps of packets. Every config helper goes through getConfig, so all keys live in one
 * preferences file.
 */
package cn.daltetor.light.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renrolor.util.XlwString;

public class Utils {
	static final String CONFIG = "config";

	/**
	 * The argument travels in the "arg1" extra.
	 */
	public static void startActivity(Activity activity, Class<?> cls, String arg1) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("arg1", arg1);
		activity.startActivity(intent);
	}

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	static SharedPreferences getConfig(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public static String getStringConfig(Context context, String key, String defValue) {
		return getConfig(context).getString(key, defValue);
	}

	public static void saveStringConfig(Context context, String key, String value) {
		// commit writes the change to storage before it returns, unlike apply.
		getConfig(context).edit().putString(key, value).commit();
	}

	public static void clearConfig(Context context, String key) {
		// Removing a key that is absent changes nothing; afterwards getStringConfig returns its
		// default, as the scene-delete test checks with null.
		getConfig(context).edit().remove(key).commit();
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int getTextColor(Context context, int colorId) {
		return context.getResources().getColor(colorId);
	}

	/**
	 * Null is accepted, so a thread that was never started can be stopped; interrupt only asks the
	 * thread to end and does not wait for it.
	 */
	public static void stopThread(Thread thread) {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * Only the first len bytes are logged, so a large receive buffer shows just the received part;
	 * a len past the array end throws.
	 */
	public static void showPacket(String tag, byte[] data, int len) {
		Log.d(tag, XlwString.Bin2HexStr(data, 0, len));
	}

	public static String bytesToHexString(byte[] data) {
		return XlwString.Bin2HexStr(data, 0, data.length);
	}
}
