package cn.daltetor.light.comm;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The application's open activities, so that they can be finished together.
 */
public class ActivityStack {
	private ArrayList<Activity> mActivities = new ArrayList<Activity>();

	public void add(Activity activity) {
		mActivities.add(activity);
	}

	public void finish(Activity activity) {
		mActivities.remove(activity);
		activity.finish();
	}

	public void AppExit() {
		for (Activity activity : mActivities) {
			activity.finish();
		}
		mActivities.clear();
	}
}
