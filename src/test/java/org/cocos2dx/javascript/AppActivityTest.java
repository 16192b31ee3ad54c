/*
 * Launches AppActivity under Robolectric and observes it only through logs. Script calls appear
 * under the Cocos2dxJavascriptJavaBridge tag, and speaker switches appear under GCloudVoiceEngine
 * from the stub engine. Joining sends the join callback with code 8193 and opens the speaker. A
 * member report sends the member list. Quitting closes the speaker and sends nothing to the
 * script. Join and quit codes other than the success ones do neither.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static List<String> logs(String tag) {
        // Script calls may be posted to the main looper, so it is drained before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        // The logs gather everything since launch, so later calls append; tests index into them in
        // order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> script() {
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    private static List<String> speaker() {
        List<String> calls = logs("GCloudVoiceEngine");
        // Keeps only OpenSpeaker and CloseSpeaker and drops the engine's other logs, such as init.
        calls.removeIf(call -> !call.endsWith("Speaker"));
        return calls;
    }

    @Test
    public void joinMembersAndQuitReachTheScriptAndTheSpeaker() {
        AppActivity.GVoiceJoinRoom("r1");
        assertEquals(1, script().size());
        // The member id comes from the stub engine's counter, so only digits are required after
        // 8193.
        assertTrue(script().get(0), script().get(0).matches(
                "AndriodToCocos2dx\\.android_call_cocos_joinRoomCallback\\(\"8193,\\d+\"\\);"));
        assertEquals(List.of("OpenSpeaker"), speaker());

        new GVoiceNotify().OnMemberVoice(new int[]{3, 7}, 2);
        // Members 3 and 7 with count 2 reach the script as the string "3,7".
        assertEquals("AndriodToCocos2dx.android_call_cocos_SpeakerStateCallback((\"3,7\"));", script().get(1));

        AppActivity.GVoiceQuitRoom("r1");
        assertEquals(List.of("OpenSpeaker", "CloseSpeaker"), speaker());
        assertEquals(2, script().size());
    }

    @Test
    public void otherJoinAndQuitCodesSendAndSwitchNothing() {
        GVoiceNotify notify = new GVoiceNotify();
        // 8194 differs from the join success code 8193, and 8199 from the quit success code 8198,
        // so both must be ignored.
        notify.OnJoinRoom(8194, "r1", 5);
        notify.OnQuitRoom(8199, "r1");
        assertEquals(List.of(), script());
        assertEquals(List.of(), speaker());
    }
}
