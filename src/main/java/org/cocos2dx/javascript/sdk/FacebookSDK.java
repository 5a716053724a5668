/*
 * Handles Facebook login for the game. initSDK creates the callback manager, registers the login
 * callback and asks for any stored login status. onActivityResult passes login activity results on
 * to the library. Outcomes reach the script side through BatataSDK.codeEvalString as
 * fackbook_login_sucess, fackbook_login_cancel or fackbook_login_error events. A success carries a
 * JSON object with the id and token. mActivity and mCallbackManager are static fields set by
 * initSDK, so login and result forwarding depend on it.
 */
package org.cocos2dx.javascript.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSDK {
    private static FacebookSDK mInstance;
    private static ShareDialog mShareDialog;
    private static String TAG = "FacebookSDK";
    private static Activity mActivity;
    private static CallbackManager mCallbackManager;

    public static FacebookSDK getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSDK();
        }
        return mInstance;
    }

    /**
     * Results that arrive before initSDK are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void initSDK(Activity activity) {
        mActivity = activity;
        mCallbackManager = CallbackManager.Factory.create();
        initLogin();
        initLoginStatus();
    }

    private void initLoginStatus() {
        // All three callbacks are empty, so the outcome only affects the library's own state.
        LoginManager.getInstance().retrieveLoginStatus(mActivity, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    private void initLogin() {
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Reads the library's current token instead of the one in loginResult.
                getAuthInfo();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "login onCancel");
                // Sent with an empty payload.
                BatataSDK.getInstance().codeEvalString("fackbook_login_cancel", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "login onError error = " + error.toString());
                BatataSDK.getInstance().codeEvalString("fackbook_login_error", error.toString());
            }
        });
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * A cached, unexpired token sends the success event at once, with no login screen.
     */
    public static void login() {
        if (isAuthorization()) {
            getAuthInfo();
            return;
        }
        List<String> permissionNeeds = Arrays.asList("gaming_profile", "gaming_user_picture", "email");
        LoginManager.getInstance().logInWithReadPermissions(mActivity, permissionNeeds);
    }

    /**
     * Returns false when there is no token or the token has expired.
     */
    private static boolean isAuthorization() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if( accessToken == null){
            return false;
        } else {
            return !accessToken.isExpired();
        }
    }

    /**
     * Expects the current token to be set, either by a login success or by the check in login. The
     * payload looks like {"id":"123","token":"abc"}.
     */
    private static void getAuthInfo () {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();            
        try {
            JSONObject returnRetult = new JSONObject();
            returnRetult.put("id", accessToken.getUserId().toString());
            returnRetult.put("token", accessToken.getToken().toString());
            BatataSDK.getInstance().codeEvalString("fackbook_login_sucess", returnRetult.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a Graph "me" request for id, name, gender, email and picture. The reply arrives
     * asynchronously. An error sends its message as the error event. Otherwise the token is added
     * to the returned object, which is sent as the success event.
     */
    private static void requestAuthInfo(AccessToken accessToken){
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback(){
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response){
                FacebookRequestError error = response.getError();
                if(error != null){ // 有错误
                    BatataSDK.getInstance().codeEvalString("fackbook_login_error", response.getError().getErrorMessage());
                    return; 
                } else {
                    try {
                        jsonObject.put("token", accessToken.getToken().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BatataSDK.getInstance().codeEvalString("fackbook_login_sucess", jsonObject.toString());
                }
            }    
        });
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name,gender,email,picture");

        request.setParameters(bundle);

        request.executeAsync();
    }
}
