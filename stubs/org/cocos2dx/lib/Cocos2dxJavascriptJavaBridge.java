/*
 * Stand-in for the Cocos2d-x JS-to-Java bridge. There is no JS engine here: evalString prints each
 * script it receives and keeps them, in order, in SCRIPTS, so a run can read what the game's
 * scripts were told.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        SCRIPTS.add(script);
        System.out.println("evalString " + script);
        return 1;
    }
}
