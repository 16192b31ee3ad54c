/*
 * Small working replacement for the outside ad SDK: the device part of an ad request.
 */
package com.uniplay.adsdk.info;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

public class DeviceInfo {

    public static JSONObject device;

    public static void initDeviceInfo(Context context) throws Exception {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        info.put("os", "android");
        info.put("osv", Build.VERSION.RELEASE);
        info.put("make", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("sw", metrics.widthPixels);
        info.put("sh", metrics.heightPixels);
        info.put("ua", System.getProperty("http.agent"));
        device = info;
    }
}
