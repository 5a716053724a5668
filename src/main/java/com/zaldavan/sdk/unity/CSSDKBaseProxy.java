/*
 * Shared static plumbing for the Unity bridge: it holds the game Activity only weakly, finds a
 * resumed Activity by reflecting into the framework's ActivityThread, and turns a JSON list of
 * key/value pairs into a HashMap. Subclasses read the held Activity through getActivity, which
 * returns null before setsActivity has run or after the Activity is collected.
 */
package com.zaldavan.sdk.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.zaldavan.sdk.cservice.base.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSSDKBaseProxy {

	protected static final String TAG = "CSSDKProxy ===>";
	/**
	 * Weak so the held Activity can still be garbage-collected; get() then yields null.
	 */
	private static WeakReference<Activity> sActivity;

	protected static Activity getActivity() {
		if (sActivity == null) {
			return null;
		} else {
			return sActivity.get();
		}
	}

	protected static void setsActivity(Activity activity) {
		// A null Activity leaves the previous reference in place rather than clearing it.
		if (activity == null) {
			return;
		}
		if (sActivity != null) {
			sActivity.clear();
		}
		sActivity = new WeakReference<>(activity);
	}

	protected static void unityLogi(final String str) {
		LogUtils.i("unityLogi:" + str);
	}

	public static Activity getCurrentActivity() { // 反射获取当前Activity
		try {
			@SuppressLint("PrivateApi") Class activityThreadClass = Class.forName("android.app.ActivityThread");
			// currentActivityThread() is static, hence the null receiver; the mActivities map's
			// values are read as per-Activity records.
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(activityThread);
			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				// The first record whose paused flag is false wins; with several unpaused records,
				// map iteration order decides, and if all are paused the method returns null.
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					return (Activity) activityField.get(activityRecord);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any reflection failure, such as a field missing from the framework's classes, ends here
		// with null.
		return null;
	}

	/**
	 * Expects a shape like {"array":[{"k":"level","v":"5"}]}, giving {level=5}; pairs with an
	 * empty key or value are skipped, and a later duplicate key overwrites an earlier one.
	 */
	public static HashMap<String, String> convertJsonToMap(String jsonStr) {
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.optJSONArray("array");// 根据key获取数组值

				// Empty input, malformed JSON or a missing or empty array returns null, while an
				// array whose pairs are all skipped returns an empty map.
				if (jsonArray != null && jsonArray.length() > 0) {
					HashMap<String, String> bidDataMap = new HashMap<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// An element that is not an object throws, which discards the whole map
						// and returns null.
						JSONObject object = jsonArray.getJSONObject(i);
						String key = object.optString("k");
						String value = object.optString("v");

						if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
							bidDataMap.put(key, value);
						}
					}
					return bidDataMap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
