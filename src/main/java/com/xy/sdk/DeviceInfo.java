package com.xy.sdk;

/**
 * What the package tells servers about the device.
 */
final class DeviceInfo {

    static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
