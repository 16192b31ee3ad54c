/*
 * Small working replacement for the outside ad SDK's download folder: DL_PATH is the video cache
 * folder, ending in "/", set by AdManager.initAdManager.
 */
package com.uniplay.adsdk;

public class DownloadService {

    public static String DL_PATH = "";
}
