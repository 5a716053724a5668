/*
 * Stand-in for Facebook's callback manager, which hands activity results on to the login. The
 * LoginManager stand-in completes logins without a login activity, so no result is ever pending:
 * onActivityResult consumes nothing.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
