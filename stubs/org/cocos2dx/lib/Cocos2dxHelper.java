/*
 * Stand-in for the Cocos2d-x engine's helper: runOnGLThread runs the task on the main looper, which
 * plays the GL thread here.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
