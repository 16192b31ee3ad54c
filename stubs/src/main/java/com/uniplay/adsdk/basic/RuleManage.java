/*
 * Small working replacement for the outside ad SDK's request rules: whether a request may be sent
 * after repeated failures, whether the app may use the network, and whether an ad has anything to
 * show.
 */
package com.uniplay.adsdk.basic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.uniplay.adsdk.entity.AdEntity;
import com.uniplay.adsdk.interf.RuleCheckCallBack;
import com.uniplay.adsdk.net.ErrorCode;
import com.uniplay.adsdk.utils.PreferencesHelper;
import com.uniplay.adsdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RuleManage {

    /** The format the loaders save failure times in. */
    public static final String TIME_FORMAT = "yyyy-M-d HH:mm:ss";

    private static final RuleManage INSTANCE = new RuleManage();

    public static RuleManage getInstance() {
        return INSTANCE;
    }

    /**
     * False while the failures counted for appId have reached the slot type's positive noadnum
     * and fewer than noadwait seconds have passed since the last of them.
     */
    public boolean isSend(Context context, String slotType, String appId) {
        PreferencesHelper prefs = PreferencesHelper.getInstance(context);
        boolean fullScreen = JMobTypeMode.JM_TYPE_C_VIDEO.getType().equals(slotType);
        int failures = fullScreen ? prefs.getCcont(appId) : prefs.getNcont(appId);
        String failureTime = fullScreen ? prefs.getCtime(appId) : prefs.getNtime(appId);
        int noadnum = prefs.getNoadnum(slotType);
        if (noadnum <= 0 || failures < noadnum || Utils.stringIsEmpty(failureTime)) {
            return true;
        }
        try {
            Date last = new SimpleDateFormat(TIME_FORMAT).parse(failureTime);
            return System.currentTimeMillis() - last.getTime() >= prefs.getNoadwait(slotType) * 1000L;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * "" when the app may use the network, else the reason it may not.
     */
    public String configRight(Context context, String appId) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            return "permission " + Manifest.permission.INTERNET + " is not granted";
        }
        return "";
    }

    public void Checking(Context context, AdEntity ad, RuleCheckCallBack callBack) {
        if (!Utils.stringIsEmpty(ad.title) || !Utils.stringIsEmpty(ad.img) || !Utils.stringIsEmpty(ad.vurl)) {
            callBack.adopt();
        } else {
            callBack.intercept(ErrorCode.FOUND_AD_ERR);
        }
    }
}
