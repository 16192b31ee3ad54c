package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The program's start on the Android host (Robolectric): launches AppActivity, then plays the
 * script's voice calls given in -Dapp.commands ("join ROOM", "members ID ...", "quit ROOM",
 * separated by ';'), printing the log: what the script and the speaker got.
 * Run: mvn -q test -Dtest=AppStart -Dapp.commands="join myroom;members 3 7;quit myroom"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        for (String command : System.getProperty("app.commands", "join room1;members 3 7;quit room1").split(";")) {
            String[] words = command.trim().split("\\s+");
            System.out.println("> " + command.trim());
            if (words[0].equals("join")) {
                AppActivity.GVoiceJoinRoom(words[1]);
            } else if (words[0].equals("quit")) {
                AppActivity.GVoiceQuitRoom(words[1]);
            } else if (words[0].equals("members")) {
                int[] members = Arrays.stream(words).skip(1).mapToInt(Integer::parseInt).toArray();
                new GVoiceNotify().OnMemberVoice(members, members.length);
            } else {
                System.out.println("unknown command: " + command);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
