package com.calbetor.video.jmvideoplay;

import android.content.Context;

/**
 * The position, in milliseconds, that a video stopped at, keyed by its path.
 */
public class PlayProgressStore {

    private static final String PREFS_NAME = "jmob_play_progress";

    public static void saveProgress(Context context, String path, int position) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(path, position).apply();
    }

    public static int getProgress(Context context, String path) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(path, 0);
    }
}
