/*
 * Stand-in for the ALY account login report (the maker's service, not served). Logins are sent
 * nowhere: each is logged and kept, as "guest ID" or "facebook ID NAME TOKEN", in LOGINS.
 */
package com.zaltavik.account;

import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ALYLogin {
    private static final String TAG = "ALYLoginStandIn";

    public static final List<String> LOGINS = new CopyOnWriteArrayList<>();

    public static void guestLogin(String guestId) {
        record("guest " + guestId);
    }

    public static void facebookLogin(String facebookId, String name, String token) {
        record("facebook " + facebookId + " " + name + " " + token);
    }

    private static void record(String line) {
        LOGINS.add(line);
        Log.i(TAG, "login " + line);
    }
}
