/*
 * Bridges a Unity game to CServiceSdk and carries the SDK's new-reply result back into Unity.
 * init, feedback and setNewReplayCallback first resolve the game Activity, from UnityPlayer's
 * static fields or else from the framework's running activities. Along the first path
 * ivokeUnityActivity also finds the UnityPlayer instance and its UnitySendMessage method.
 * setNewReplayCallback stores the target GameObject and method names and registers a listener
 * whose results go to Unity through unityCallback as a JSON message.
 */
package com.zaldavan.sdk.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zaldavan.sdk.cservice.CServiceSdk;
import com.zaldavan.sdk.cservice.InitCallback;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class CSSDKProxy extends CSSDKBaseProxy {

	public static final String Function_CSSDK_REPLY_Success = "CSSDK_REPLY_Success";
	public static final String Function_CSSDK_REPLY_Fail = "CSSDK_REPLY_Fail";

	private static String sGameObjectName;
	private static String sGameFunctionName;
	private static Method sUnitySendMessageMethod;
	private static Object sUnityPlayerObject;

	/**
	 * Wraps a result as JSON with the function name, the parameter and the parameter again under
	 * "msg", then calls UnitySendMessage with the stored GameObject and method names; e.g. a new
	 * reply sends CSSDK_REPLY_Success with "Y".
	 */
	private static CSSDKProxyCallback unityCallback = new CSSDKProxyCallback() {

		@Override
		public void invokeUnitySendMessage(String callbackMessageKeyFunctionName, String callbackMessageKeyParameter) {
			final Method sendMessageMethod = getUnitySendMessageMethod();
			// The method is looked up only in ivokeUnityActivity, which runs only while no
			// Activity is held; if the Activity came from getCurrentActivity instead, this stays
			// null and the message is dropped.
			if (sendMessageMethod == null) {
				return;
			}
			try {
				JSONObject object = new JSONObject();
				object.put("callbackMessageKeyFunctionName", callbackMessageKeyFunctionName);
				object.put("callbackMessageKeyParameter", callbackMessageKeyParameter);
				object.put("msg",callbackMessageKeyParameter);
				String callbackMessage = object.toString();
				// Any exception from the reflective call is printed and swallowed.
				sendMessageMethod.invoke(getUnityPlayerObject(), sGameObjectName, sGameFunctionName, callbackMessage);
				unityLogi("invokeUnitySendMessage" + callbackMessage);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		};

	public interface CSSDKProxyCallback {
		public void invokeUnitySendMessage(String callbackMessageKeyFunctionName, String callbackMessageKeyParameter);
	}

	/**
	 * Without an Activity the SDK is not initialized; the outcome of initSdk is only logged, never
	 * sent to Unity.
	 */
	public static void init(String channelKey) {
		tryToGetGameActivity();
		if (getActivity() != null) {
			CServiceSdk.initSdk(getActivity(), channelKey, new InitCallback() {
				@Override
				public void onInitSuccess() {
					Log.i(TAG,"---- unity init Susscess-----");
				}

				@Override
				public void onInitFailed(String errorMsg) {
					Log.i(TAG,"---- unity init Fail----- reason" +errorMsg);
				}
			});
		}else{
			Log.i(TAG,"---- unity init Fail----- activity is null");
		}
	}

	public static void addExtraMsg(String extraMsg){
		if (!TextUtils.isEmpty(extraMsg)){
			// Needs no Activity; convertJsonToMap returns null for JSON without a non-empty
			// "array", and that null goes straight to CServiceSdk.addExtraMsg.
			HashMap<String,String> map = convertJsonToMap(extraMsg);
			CServiceSdk.addExtraMsg(map);
		}else{
			Log.i(TAG,"---- addExtraMsg Fail----- msg is null");
		}

	}

	public static void feedback(){
		tryToGetGameActivity();
		if (getActivity() != null) {
			CServiceSdk.feedback(getActivity());
		}else{
			Log.i(TAG,"---- feedback Fail----- activity is null");
		}
	}

	/**
	 * The names are stored even if the Activity lookup then fails, but the listener is registered
	 * only with an Activity; true reports "Y", false "N", and a failure passes the error text.
	 */
	public static void setNewReplayCallback(String GameObjectName, String GameFunctionName) {
		unityLogi("setNewReplayCallback, sGameObjectName :" + GameObjectName);
		unityLogi("setNewReplayCallback, sGameFunctionName :" + GameFunctionName);
		setGameObjectName(GameObjectName);
		setGameFunctionName(GameFunctionName);

		tryToGetGameActivity();
		if (getActivity() != null) {
			CServiceSdk.setNewReplayCallback(new CSSExistNewReplyCallback() {
				@Override
				public void hasNewReplySuccess(boolean isNewReply) {
					unityCallback.invokeUnitySendMessage(Function_CSSDK_REPLY_Success, isNewReply?"Y":"N");
				}

				@Override
				public void hasNewReplyFail(String errorMsg) {
					unityCallback.invokeUnitySendMessage(Function_CSSDK_REPLY_Fail, errorMsg);
				}
			});
			Log.i(TAG,"---- unity setNewReplayCallback  Susscess-----");
		}else{
			Log.i(TAG,"---- unity setNewReplayCallback  Fail----- activity is null");
		}

	}

	// Helper method to obtain the game activity from Unity or the running activities
	private static void tryToGetGameActivity() {
		// UnityPlayer's field is tried first because only that path also captures the player and
		// UnitySendMessage; once an Activity is held, neither runs again until the weak reference
		// is cleared.
		if(getActivity() == null){
			ivokeUnityActivity();
		}
		if(getActivity() == null){
			setsActivity(getCurrentActivity());
		}
	}

	private static void ivokeUnityActivity() {
		try {
			unityLogi("try to load UnityPlayer");
			// Throws when the Unity player class is absent; the outer catch then leaves everything
			// unset.
			Class UnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			// get com.unity3d.player.UnityPlayer
			if (UnityPlayerClass != null) {
				unityLogi("try to get currentActivity");
				// find current sActivity
				Field unityPlayerActivityField = UnityPlayerClass.getDeclaredField("currentActivity");
				unityPlayerActivityField.setAccessible(true);
				// A null receiver reads a static field.
				Object obj = unityPlayerActivityField.get(null);
				if (obj != null && (obj instanceof Activity)) {
					unityLogi("find the currentActivity");
					setsActivity((Activity) obj);
				} else {
					unityLogi("will find the currentActivity in all fields.");
					// The fallback takes the first field typed exactly android.app.Activity, read
					// as static; a field declared with a subclass type does not match.
					Field[] fields = UnityPlayerClass.getDeclaredFields();
					if (fields != null) {
						for (Field field : fields) {
							String typeName = field.getType().getName();
							unityLogi(typeName);
							if (typeName.equals("android.app.Activity")) {
								field.setAccessible(true);
								setsActivity((Activity) field.get(null));
								unityLogi("has found the currentActivity");
								break;
							}
						}
					}
				}

				// find valid unityplayer object
				Activity gameActivity = getActivity();
				// The player search runs only if some Activity is now held.
				if (gameActivity != null) {
					Object unityPlayerObj = null;
					unityLogi("will find the avail unityplayer object.");
					Class gameActivityClass = gameActivity.getClass();
					// getDeclaredFields() sees a single class, so parent activity classes are
					// scanned too, until a player is found.
					while (gameActivityClass != null && unityPlayerObj == null) {
						// A failure in one class is printed and the walk moves on to its
						// superclass instead of aborting.
						try {
							Field[] fields = gameActivityClass.getDeclaredFields();
							if (fields != null) {
								for (Field field : fields) {
									if ("com.unity3d.player.UnityPlayer".equals(field.getType().getName())) {
										field.setAccessible(true);
										// A field holding null leaves unityPlayerObj null, so the
										// walk continues upward.
										unityPlayerObj = field.get(gameActivity);
										unityLogi("has found the unityplayer object: " + unityPlayerObj);
										break;
									}
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
						gameActivityClass = gameActivityClass.getSuperclass();
					}

					if (unityPlayerObj != null) {
						unityLogi("try to find the unityplayer UnitySendMessage method");
						// getDeclaredMethods covers only the player's runtime class, so a
						// UnitySendMessage declared in a superclass is not found.
						Method[] methods = unityPlayerObj.getClass().getDeclaredMethods();
						if (methods != null) {
							for (Method method : methods) {
								if (method.getName().equals("UnitySendMessage")) {
									method.setAccessible(true);
									// The method and the player are stored as a pair, so
									// unityCallback invokes the method on the object it was found
									// on.
									setUnitySendMessageMethod(method);
									setUnityPlayerObject(unityPlayerObj);
									unityLogi("has found the unityplayer UnitySendMessage method:" + getUnitySendMessageMethod());
									break;
								}
							}
						}
					}

				}

			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static void setGameObjectName(String GameObjectName) {
		sGameObjectName = GameObjectName;
	}

	private static String getGameObjectName() {
		return sGameObjectName;
	}

	private static void setGameFunctionName(String GameFunctionName) {
		sGameFunctionName = GameFunctionName;
	}

	private static void setUnityPlayerObject(Object unityPlayerObject) {
		sUnityPlayerObject = unityPlayerObject;
	}

	private static Object getUnityPlayerObject() {
		return sUnityPlayerObject;
	}

	private static void setUnitySendMessageMethod(Method unitySendMessageMethod) {
		sUnitySendMessageMethod = unitySendMessageMethod;
	}

	private static Method getUnitySendMessageMethod() {
		return sUnitySendMessageMethod;
	}

}
