/*
 * Holds the game's fixed setup values as public, non-final instance fields: analytics and
 * crash-report keys, a channel name and a numeric channel id, the developer app key, and ad slot
 * ids. It has no methods, so callers read the fields of an instance.
 */
package org.cocos2dx.javascript;

/**
 * 游戏开发者信息
 * */
public class GameConfig {


    /**
     * 友盟key
     */
    public String YOUMENG_APPKEY = "YOUR_UMENG_APPKEY";

    /**
     * 友盟渠道号
     */
    public String YOUMENG_CHANNEL = "4399";



    /**
     * bugly统计
     */
    public String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    /**
     * Read together with the app id above; like every field here it is public and non-final, so a
     * caller can overwrite it on one GameConfig object.
     */
    public String BUGLY_APP_KEY = "YOUR_BUGLY_APP_KEY";


    /**
     * 渠道ID
     */
    public int channelID = 7;

    /**
     * 开发者 appkey
     */
    public String appKey = "YOUR_APP_KEY";

    /**
     * 广告 key
     */
    public String adKey = "YOUR_AD_KEY";

    /**
     * 视频广告位
     */
    public String videoAdId = "YOUR_VIDEO_AD_ID";

    /**
     * 插屏广告位
     */
    public String insertAdId = "YOUR_INSERT_AD_ID";

    /**
     * Banner广告位
     */
    public String bannerAdId = "YOUR_BANNER_AD_ID";




}
