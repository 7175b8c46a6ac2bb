package com.belmedor.baotouxing.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理: BaseActivity adds itself on create and removes itself on destroy.
 */
public class ActivityStackControlUtil {

	private static ActivityStackControlUtil instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	private ActivityStackControlUtil() {
	}

	public static synchronized ActivityStackControlUtil getActivityStackControlUtil() {
		if (instance == null) {
			instance = new ActivityStackControlUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * Takes the activity off the stack and finishes it unless it is finishing already (screens
	 * call this from onDestroy).
	 */
	public void finishActivity(Activity activity) {
		activityList.remove(activity);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Finishes every registered activity of this class.
	 */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity.getClass().equals(cls)) {
				activityList.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * The newest registered activity of this class, or null.
	 */
	public Activity getActivity(Class<?> cls) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).getClass().equals(cls)) {
				return activityList.get(i);
			}
		}
		return null;
	}

	/**
	 * 退出程序: finishes every registered activity.
	 */
	public void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
