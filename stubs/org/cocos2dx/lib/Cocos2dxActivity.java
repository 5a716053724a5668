/*
 * Stand-in for the Cocos2d-x engine's activity (the host engine, which cannot run here). It has no
 * GL surface: the "GL thread" is the main looper, so runOnGLThread posts there.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
