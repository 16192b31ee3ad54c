/*
 * Stand-in for the Cocos2d-x engine's script bridge (a host, not rebuilt). There is no script
 * engine, so evalString writes the script it was given to android.util.Log.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
