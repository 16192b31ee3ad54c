/*
 * Small working replacement for the outside ad SDK's server API. getXUrl is the ad server's
 * address, taken from the system property uniplay.ad.url (by default on this machine); signIn is
 * a plain stand-in for the sign-in service and sends nothing.
 */
package com.uniplay.adsdk.net;

import android.content.Context;
import android.util.Log;

public class UniplayAdAPI {

    public static final String URL_PROPERTY = "uniplay.ad.url";

    private static final UniplayAdAPI INSTANCE = new UniplayAdAPI();

    public static UniplayAdAPI getInstance() {
        return INSTANCE;
    }

    public String getXUrl() {
        return System.getProperty(URL_PROPERTY, "http://localhost:8680/ad");
    }

    public void signIn(Context context, String appId, String slotType) {
        Log.d("UniplayAdAPI", "signIn stand-in: " + appId + " " + slotType);
    }
}
