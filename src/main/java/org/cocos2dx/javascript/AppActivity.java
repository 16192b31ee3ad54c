/*
 * Starts the Cocos2d-x game activity and its voice engine, and exposes static voice calls. The
 * voice engine is set up and given its notify object in onCreate. The static methods then drive
 * rooms and the speaker through the engine singleton, and the join callback goes back into the
 * script.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's start. Sets up the voice engine with a GVoiceNotify and gives the script its voice
 * calls; the script's callbacks run on the GL thread.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Timeout, in milliseconds, for joining and quitting voice rooms.
     */
    private static final int VOICE_TIMEOUT_MS = 10000;

    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference must be set here before android_call_cocos_joinRoomCallback runs,
        // since that method uses it.
        app = this;
        // The engine is initialised before its notify object is set.
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        GCloudVoiceEngine.getInstance().SetNotify(new GVoiceNotify());
    }

    public static void GVoiceJoinRoom(String roomName) {
        GCloudVoiceEngine.getInstance().JoinTeamRoom(roomName, VOICE_TIMEOUT_MS);
    }

    public static void GVoiceQuitRoom(String roomName) {
        GCloudVoiceEngine.getInstance().QuitRoom(roomName, VOICE_TIMEOUT_MS);
    }

    public static void GVoiceOpenSpeaker() {
        GCloudVoiceEngine.getInstance().OpenSpeaker();
    }

    public static void GVoiceCloseSpeaker() {
        GCloudVoiceEngine.getInstance().CloseSpeaker();
    }

    public static void android_call_cocos_joinRoomCallback(final String value) {
        // JavaScript must run on the GL thread, so the evaluation is posted there and the value
        // passed in is placed inside a quoted string literal.
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        "AndriodToCocos2dx.android_call_cocos_joinRoomCallback(\"" + value + "\");");
            }
        });
    }
}
