/*
 * Small working replacement for the outside ad SDK's AdManager: keeps the context and app id,
 * fills AppInfo.app and sets the video cache folder DownloadService.DL_PATH.
 */
package com.uniplay.adsdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.uniplay.adsdk.info.AppInfo;

import org.json.JSONObject;

import java.io.File;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private Context context;
    private String appId;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return appId;
    }

    public void initAdManager(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        File cacheDir = new File(this.context.getFilesDir(), "uniplay_video");
        cacheDir.mkdirs();
        DownloadService.DL_PATH = cacheDir.getAbsolutePath() + "/";
        try {
            JSONObject app = new JSONObject();
            app.put("appid", appId);
            app.put("pkg", this.context.getPackageName());
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            app.put("ver", info.versionName);
            AppInfo.app = app;
        } catch (Exception e) {
            AppInfo.app = new JSONObject();
        }
    }
}
