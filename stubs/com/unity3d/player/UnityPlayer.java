/*
 * Stand-in for Unity's player (the host engine), which cannot run here. The Unity bridges reach it
 * only by reflection: the static currentActivity, and UnitySendMessage on the player object that the
 * game activity holds. This stand-in prints each message and keeps it, in order, in MESSAGES.
 */
package com.unity3d.player;

import android.app.Activity;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to Unity, as "gameObject|function|message". */
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    public void UnitySendMessage(String gameObject, String function, String message) {
        String line = gameObject + "|" + function + "|" + message;
        MESSAGES.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
