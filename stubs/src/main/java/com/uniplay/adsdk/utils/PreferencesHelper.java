/*
 * Small working replacement for the outside ad SDK's saved settings, in SharedPreferences: the
 * server's no-ad rules per slot type, the failure counts and times per app id, and the cached
 * videos with the time each was last played.
 */
package com.uniplay.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static final String PREFS_NAME = "uniplay_adsdk";
    private static final String VURL_MD5_LIST = "vurlmd5";

    private final SharedPreferences prefs;

    private PreferencesHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    public void savaNoadnum(String slotType, int noadnum) {
        prefs.edit().putInt("noadnum_" + slotType, noadnum).apply();
    }

    public int getNoadnum(String slotType) {
        return prefs.getInt("noadnum_" + slotType, 0);
    }

    public void savaNoadwait(String slotType, int noadwait) {
        prefs.edit().putInt("noadwait_" + slotType, noadwait).apply();
    }

    public int getNoadwait(String slotType) {
        return prefs.getInt("noadwait_" + slotType, 0);
    }

    public void saveNcont(String appId, int count) {
        prefs.edit().putInt("ncont_" + appId, count).apply();
    }

    public int getNcont(String appId) {
        return prefs.getInt("ncont_" + appId, 0);
    }

    public void saveNtime(String appId, String time) {
        prefs.edit().putString("ntime_" + appId, time).apply();
    }

    public String getNtime(String appId) {
        return prefs.getString("ntime_" + appId, "");
    }

    public void saveCcont(String appId, int count) {
        prefs.edit().putInt("ccont_" + appId, count).apply();
    }

    public int getCcont(String appId) {
        return prefs.getInt("ccont_" + appId, 0);
    }

    public void saveCtime(String appId, String time) {
        prefs.edit().putString("ctime_" + appId, time).apply();
    }

    public String getCtime(String appId) {
        return prefs.getString("ctime_" + appId, "");
    }

    /**
     * Adds a cached video's name to the list that getVurlMd5Array gives.
     */
    public void saveVurlMd5(String md5) {
        String list = prefs.getString(VURL_MD5_LIST, "");
        for (String s : getVurlMd5Array()) {
            if (s.equals(md5)) {
                return;
            }
        }
        prefs.edit().putString(VURL_MD5_LIST, list.isEmpty() ? md5 : list + "," + md5).apply();
    }

    public String[] getVurlMd5Array() {
        String list = prefs.getString(VURL_MD5_LIST, "");
        return list.isEmpty() ? new String[0] : list.split(",");
    }

    public void savePlayVurlTime(String md5, long time) {
        prefs.edit().putLong("playtime_" + md5, time).apply();
    }

    /**
     * When the video was last played, in epoch milliseconds; 0 if never.
     */
    public long getPlayVurlTime(String md5) {
        return prefs.getLong("playtime_" + md5, 0);
    }
}
