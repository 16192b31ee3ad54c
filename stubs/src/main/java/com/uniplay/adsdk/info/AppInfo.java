/*
 * Small working replacement for the outside ad SDK: the app part of an ad request, filled by
 * AdManager.initAdManager.
 */
package com.uniplay.adsdk.info;

import org.json.JSONObject;

public class AppInfo {

    public static JSONObject app;
}
