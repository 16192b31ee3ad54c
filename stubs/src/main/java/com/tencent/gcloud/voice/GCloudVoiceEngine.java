/*
 * Stand-in for the voice service SDK's engine (the voice service is not rebuilt). It holds the
 * registered notify and answers a join with OnJoinRoom(8193, room, memberId) and a quit with
 * OnQuitRoom(8198, room); opening and closing the speaker is logged.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {

    public static final String TAG = "GCloudVoiceEngine";
    public static final int JOIN_ROOM_SUCC = 8193;
    public static final int QUIT_ROOM_SUCC = 8198;

    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    private IGCloudVoiceNotify notify;
    private int lastMemberId;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getSimpleName());
    }

    public void SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
    }

    public void JoinTeamRoom(String roomName, int msTimeout) {
        notify.OnJoinRoom(JOIN_ROOM_SUCC, roomName, ++lastMemberId);
    }

    public void QuitRoom(String roomName, int msTimeout) {
        notify.OnQuitRoom(QUIT_ROOM_SUCC, roomName);
    }

    public void OpenSpeaker() {
        Log.i(TAG, "OpenSpeaker");
    }

    public void CloseSpeaker() {
        Log.i(TAG, "CloseSpeaker");
    }
}
