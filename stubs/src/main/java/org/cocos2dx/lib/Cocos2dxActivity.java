/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (a host, not rebuilt): a plain Activity
 * without a GL view. There is no GL thread, so runOnGLThread runs its work on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
