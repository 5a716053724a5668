/*
 * Stand-in for Facebook login (the sign-in service cannot be reached here; no network). A login
 * completes, on the main looper, for a local test user made on this machine: its id is made once
 * and kept in this app's prefs, and each login issues a fresh token valid for 60 days. A login
 * asked from a finishing activity is cancelled, as when the user leaves the dialog.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "FacebookStandIn";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback statusCallback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            statusCallback.onCompleted(token);
        } else {
            statusCallback.onFailure();
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (activity == null) {
                callback.onError(new FacebookException("login needs an activity"));
            } else if (activity.isFinishing()) {
                callback.onCancel();
            } else {
                AccessToken token = new AccessToken("local-" + UUID.randomUUID(), localUserId(activity),
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(token);
                Log.i(TAG, "logged in local test user " + token.getUserId() + " with " + permissions);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String localUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("local_user_id", null);
        if (id == null) {
            id = String.valueOf(100000000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 900000000000000L);
            prefs.edit().putString("local_user_id", id).apply();
        }
        return id;
    }
}
