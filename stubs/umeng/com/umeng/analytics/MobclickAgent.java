/*
 * Stand-in for the analytics service's client library, which no registry here serves. It sends
 * nothing: the app only reports screen starts and stops to it.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
