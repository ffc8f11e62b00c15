/*
 * Keeps one shared registry of open activities so that several can be finished at once. Each
 * activity is stored under its toString() value inside a SoftReference, so the map alone does not
 * keep it alive and an entry may later yield null. addActivity and removeActivity maintain the
 * map, while finishAllExcept and finishActivity walk it and finish whatever is still reachable.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity堆栈管理类
 */
public class ActivityCollector {

	private static ActivityCollector instance;
	private final HashMap<String, SoftReference<Activity>> activityMap = new HashMap<String, SoftReference<Activity>>();
	@SuppressWarnings("unused")
	private Context context;

	/**
	 * The first call creates the instance; later calls return that same instance and ignore their
	 * context argument.
	 */
	public static ActivityCollector getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityCollector(context);
		}
		return instance;
	}

	private ActivityCollector(Context context) {
		this.context = context;
	}

	public final void addActivity(Activity activity) {
		activityMap.put(activity.toString(), new SoftReference<Activity>(
				activity));
	}

	public final void removeActivity(Activity activity) {
		activityMap.remove(activity.toString());
	}

	public final void finishAllExcept(Activity exceptActivity) {
		Iterator<Map.Entry<String, SoftReference<Activity>>> entries = activityMap
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, SoftReference<Activity>> entry = entries.next();
			SoftReference<Activity> activityReference = entry.getValue();
			Activity activity = activityReference.get();
			if ((exceptActivity != null && activity != null && exceptActivity
					.equals(activity)) || activity == null) {
				continue;
			}
			activity.finish();
		}
		// Empties the whole map, including the spared activity and entries whose activity was
		// already collected.
		activityMap.clear();
	}

	/** 结束并移除指定类的活动（按记录中活动的类匹配） */
	public final void finishActivity(Class<?> activityClass) {
		Iterator<Map.Entry<String, SoftReference<Activity>>> entries = activityMap
				.entrySet().iterator();
		while (entries.hasNext()) {
			Activity activity = entries.next().getValue().get();
			if (activity != null && activity.getClass().equals(activityClass)) {
				// Removal goes through the iterator so the map can change during the walk; a
				// subclass of activityClass does not match.
				entries.remove();
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用。
	 */
	public final void exitApp() {
		System.exit(0);
	}
}
