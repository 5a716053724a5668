/* Stand-in for Facebook's login-status callback (see LoginManager.retrieveLoginStatus). */
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
