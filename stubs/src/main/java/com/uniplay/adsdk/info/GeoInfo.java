/*
 * Small working replacement for the outside ad SDK: the location part of an ad request. The SDK
 * reads no location here, so it stays empty.
 */
package com.uniplay.adsdk.info;

import org.json.JSONObject;

public class GeoInfo {

    public static JSONObject loc = new JSONObject();
}
