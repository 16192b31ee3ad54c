/*
 * Loads native feed ads one request at a time and hands the gathered list to a FeedLoadListener.
 * Setup comes either from initLoad, which validates the slot and starts loading at once, or from
 * init followed by load or loadAgain. requestAd queues each request, and the network layer answers
 * through onResult or onError. Those turn an accepted reply into a FeedAd, then either send the
 * next request or deliver the list. requestCount, adCount and feedAds are shared across that
 * chain, and PreferencesHelper keeps a per-app failure count and its time.
 */
package com.calbetor.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.calbetor.slot.AdSlot;
import com.calbetor.feedad.FeedAd;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;
import com.uniplay.adsdk.AdManager;
import com.uniplay.adsdk.basic.RuleManage;
import com.uniplay.adsdk.entity.AdEntity;
import com.uniplay.adsdk.info.AppInfo;
import com.uniplay.adsdk.info.DeviceInfo;
import com.uniplay.adsdk.info.GeoInfo;
import com.uniplay.adsdk.interf.RuleCheckCallBack;
import com.uniplay.adsdk.net.ErrorCode;
import com.uniplay.adsdk.net.HttpUtil;
import com.uniplay.adsdk.net.TaskEntity;
import com.uniplay.adsdk.net.UniplayAdAPI;
import com.uniplay.adsdk.parser.AdParser;
import com.uniplay.adsdk.utils.PreferencesHelper;
import com.uniplay.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Passed as the result listener of each request it queues, so every reply comes back into onResult
 * or onError of this instance and acts on its shared fields.
 */
public class FeedAdLoader implements TaskEntity.OnResultListener {

    /**
     * Set by initLoad and load; init leaves it untouched, so an exception inside init is reported
     * to whatever listener a previous call installed.
     */
    private FeedLoadListener listener;

    /**
     * Returns silently on a null listener. Every other failed check reports through onFail and
     * stops before any field used by requestAd is changed further or any request is sent.
     */
    public void initLoad(AdSlot feedSlot, FeedLoadListener feedLoadListener) {
        if (feedLoadListener == null) {
            return;
        }
        try {
            listener = feedLoadListener;

            if (feedSlot == null) {
                if (listener != null) {
                    listener.onFail("feedSlot is null.");
                }
                return;
            }
            if (Utils.stringIsEmpty(feedSlot.getAppId())) {
                if (listener != null) {
                    listener.onFail(ErrorCode.APPID_ERRO.getMessage());
                }
                return;
            }
            if (feedSlot.getContext() == null) {
                if (listener != null) {
                    listener.onFail("context is null.");
                }
                return;
            }
            if (requestCount < 0) {
                requestCount = 0;
            }
            // Only the video feed type is kept from the slot; an empty or any other slot type
            // falls back to the plain feed type. This choice later decides whether onResult
            // attaches a video player.
            if (!Utils.stringIsEmpty(feedSlot.getSlotType()) && feedSlot.getSlotType().equals(JMobTypeMode.JM_TYPE_F_VIDEO.getType())) {
                slotType = feedSlot.getSlotType();
                requestCount = 0;
            } else {
                slotType = JMobTypeMode.JM_TYPE_FEED.getType();
            }
            context = feedSlot.getContext();
            appId = feedSlot.getAppId();
            adCount = feedSlot.getCount();
            // The size is kept from the previous load, or 300 by 300 on a new instance, when the
            // slot gives zero or a negative value.
            if (feedSlot.getAdImageWidth() > 0) {
                imageWidth = feedSlot.getAdImageWidth();
            }
            if (feedSlot.getAdImageHeight() > 0) {
                imageHeight = feedSlot.getAdImageHeight();
            }
            // The quota is checked here with the plain feed type even for video slots; requestAd
            // checks it again with slotType before each request.
            if(!RuleManage.getInstance().isSend(context, JMobTypeMode.JM_TYPE_FEED.getType(), appId)){
                if(listener!=null){
                    listener.onFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                return ;
            }
            autoPlay = feedSlot.getAuToPlay();
            mute = feedSlot.getMute();
            // Runs before requestAd so the SDK is initialized and signed in for this app id when
            // the first request is built.
            AdManager.getInstance().initAdManager(context, appId);
            UniplayAdAPI.getInstance().signIn(context, appId, JMobTypeMode.JM_TYPE_FEED.getType());
            prefs = PreferencesHelper.getInstance(context);
            // A new load counts its requests from zero and gathers its ads in a new list; a list
            // handed out by an earlier load stays as it was.
            requestCount = 0;
            feedAds = null;
            requestAd();
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail(e.getMessage());
            }
        }
    }
    /**
     *  init for loaderFeed
     * @param feedSlot
     */


    public void init(AdSlot feedSlot) {
        try {
            if (feedSlot == null) {
                return;
            }
            if (Utils.stringIsEmpty(feedSlot.getAppId())) {
                return;
            }
            if (feedSlot.getContext() == null) {
                return;
            }
            if (requestCount < 0) {
                requestCount = 0;
            }
            if (!Utils.stringIsEmpty(feedSlot.getSlotType()) && feedSlot.getSlotType().equals(JMobTypeMode.JM_TYPE_F_VIDEO.getType())) {
                slotType = feedSlot.getSlotType();
                requestCount = 0;
            } else {
                slotType = JMobTypeMode.JM_TYPE_FEED.getType();
            }
            if(!RuleManage.getInstance().isSend(feedSlot.getContext().getApplicationContext(), JMobTypeMode.JM_TYPE_FEED.getType(), feedSlot.getAppId())){
                return ;
            }
            context = feedSlot.getContext();
            appId = feedSlot.getAppId();
            adCount = feedSlot.getCount();
            if (feedSlot.getAdImageWidth() > 0) {
                imageWidth = feedSlot.getAdImageWidth();
            }
            if (feedSlot.getAdImageHeight() > 0) {
                imageHeight = feedSlot.getAdImageHeight();
            }
            autoPlay = feedSlot.getAuToPlay();
            mute = feedSlot.getMute();
            AdManager.getInstance().initAdManager(context, appId);
            UniplayAdAPI.getInstance().signIn(context, appId, JMobTypeMode.JM_TYPE_FEED.getType());
            prefs = PreferencesHelper.getInstance(context);
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFail(e.getMessage());
            }
        }
    }

    /**
     * Callbacks of one load chain. onSuccess receives the loader's own list, which a later load or
     * loadAgain empties in place.
     */
    public interface FeedLoadListener {
        /**
         * loaded feed ads
         * @param feedAds
          */


        public void onSuccess(List<FeedAd> feedAds);

        /**
         * request AD fail
         *
         * @param s
         */
        public void onFail(String s);
    }


    /**
     * Created by the first reply of a chain. initLoad drops it, while load and loadAgain empty the
     * existing object.
     */
    private ArrayList<FeedAd> feedAds;
    /**
     * Upper bound on requests in one chain, taken from the slot and replaced by any positive flnum
     * in an accepted reply; with zero, requestAd fails at once because 0 >= 0.
     */
    private int adCount;
    private Context context;
    private PreferencesHelper prefs;
    private String appId;
    private String slotType;
    /**
     * Requests queued in the current chain; each entry point resets it to zero before the first
     * request.
     */
    private int requestCount = 0;
    private int imageWidth = 300;
    private int imageHeight = 300;
    private boolean autoPlay;
    private boolean mute;

    /**
     * Sends one ad request. A request counts toward adCount only after the task is queued; a
     * thrown exception is logged and not counted, and the listener gets the ads gathered so far,
     * or onFail when there are none.
     */
    private void requestAd() {
        try {
            // A non-empty message from configRight is passed to onFail as it is; only an empty one
            // lets the request go out.
            if (!Utils.stringIsEmpty(RuleManage.getInstance().configRight(context,appId))) {
                if (listener != null) {
                    listener.onFail(RuleManage.getInstance().configRight(context,appId));
                }
                return;
            }
            // Callers inside the reply chain check requestCount < adCount first, so after a reset
            // to zero this branch fires when adCount is zero or negative.
            if (requestCount >= adCount) {
                if (listener != null) {
                    listener.onFail("请求次数限制!");
                }
                return;
            }
            if(!RuleManage.getInstance().isSend(context, slotType, appId)){
                if(listener!=null){
                    listener.onFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                Log.d("CALBETOR_LOG",ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                return ;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", appId);
            jsonObject.put("slotid", slotType);
            jsonObject.put("vsdk", 60108);
            jsonObject.put("adt", 1);
            jsonObject.put("adw", imageWidth);
            jsonObject.put("adh", imageHeight);
            // dso carries the screen orientation: 1 in landscape, 2 otherwise.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                jsonObject.put("dso", 1);
            } else {
                jsonObject.put("dso", 2);
            }
            // Device info is refreshed before it is copied into the body; app and geo are read
            // from their static fields as they stand.
            DeviceInfo.initDeviceInfo(context);
            jsonObject.put("device", DeviceInfo.device);
            jsonObject.put("app", AppInfo.app);
            jsonObject.put("geo", GeoInfo.loc);
            StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");
            // Queued at the head under id 259, the only id that onResult and onError act on; the
            // reply comes back through those callbacks of this instance.
            HttpUtil.AddTaskToQueueHead(UniplayAdAPI.getInstance().getXUrl(), se, 259, new AdParser(), this);
            requestCount += 1;

        } catch (Throwable e) {
            Log.d(getClass().getName(), "load ad err:" + ErrorCode.TRY_EXCEPTION.getMessage(), e);
            if (listener != null) {
                if (feedAds != null && !feedAds.isEmpty()) {
                    listener.onSuccess(feedAds);
                } else {
                    listener.onFail(ErrorCode.TRY_EXCEPTION.getMessage());
                }
            }
        }
    }

    /**
     * loader again
     */


    public void loadAgain() {
        // Restarts the chain with the current listener and settings. The existing list is emptied
        // in place, so a caller still holding the list from an earlier onSuccess sees it cleared.
        requestCount = 0;
        if (feedAds != null) {
            feedAds.clear();
        }
        requestAd();
    }
    /**
     * loader
     *
     * @param feedLoadListener
     */

    public void load(FeedLoadListener feedLoadListener) {
        // Same as loadAgain but installs a new listener first; relies on context, appId and
        // adCount set by init or initLoad.
        this.listener = feedLoadListener;
        requestCount = 0;
        if (feedAds != null) {
            feedAds.clear();
        }
        requestAd();
    }

    @Override
    public void onResult(Object result) {
        AdEntity adEntity;
        try {
        // The count can exceed adCount when a smaller flnum lowered adCount mid-chain, e.g. count
        // 2 after flnum 1. It is then reset to zero, so the chain counts from the start again.
        if(requestCount>adCount){
            requestCount=0;
        }
        if (feedAds == null) {
            feedAds = new ArrayList<FeedAd>();
        }
        TaskEntity task = (TaskEntity) result;
        switch (task.taskId) {
            case 259:
                adEntity = (AdEntity) task.outObject;
                // res 0 means the server returned an ad; noadnum and noadwait are stored per slot
                // type before the rule check decides on it.
                if (adEntity.res == 0) {// 接口返回请求广告成功
                    try {
                        if (prefs != null) {
                            prefs.savaNoadnum(slotType,adEntity.noadnum);
                            prefs.savaNoadwait(slotType,adEntity.noadwait);
                        }
                    } catch (Throwable e) {
                    }
                    // The rule check answers through adopt or intercept, each of which updates the
                    // failure counters itself. The return after it means the counter update at the
                    // end of the method runs only for replies whose res is not 0.
                    RuleManage.getInstance().Checking(context,adEntity,new RuleCheckCallBack() {
                        @Override
                        public void adopt() {
                            FeedAdImpl feedAd=new FeedAdImpl();
                            if(!Utils.stringIsEmpty(adEntity.title)){
                                feedAd.setTitle(adEntity.title);
                            }
                            if(!Utils.stringIsEmpty(adEntity.desc)){
                                feedAd.setDesc(adEntity.desc);
                            }
                            ArrayList<String> imagelist=new ArrayList<>();
                            if(!Utils.stringIsEmpty(adEntity.img)){
                                imagelist.add(adEntity.img);
                            }
                            if(!Utils.stringIsEmpty(adEntity.img2)){
                                imagelist.add(adEntity.img2);
                            }
                            if(!Utils.stringIsEmpty(adEntity.img3)){
                                imagelist.add(adEntity.img3);
                            }
                            // Display mode 1 for one image, 2 for two or three; with no image, no
                            // mode is set here.
                            if (imagelist.size() == 1) {
                                feedAd.setDisplayMode(1);
                            }
                            if (imagelist.size() > 1) {
                                feedAd.setDisplayMode(2);
                            }
                            feedAd.setImageList(imagelist);


                            MonitorView mv = new MonitorView(context);
                            mv.setClickable(true);
                            mv.setmAdEntity(adEntity);
                            mv.setJMobFeedAd(feedAd);

                            feedAd.setMonitorView(mv);
                            // For video slots a player is attached using the slot's autoPlay and
                            // mute, and mode 3 replaces the image mode set above.
                            if (slotType.equals(JMobTypeMode.JM_TYPE_F_VIDEO.getType())) {
                                JMobVideoPlayer videoPlayer = new JMobVideoPlayer(context);
                                videoPlayer.setAutoPlay(autoPlay);
                                videoPlayer.setMute(mute);
                                videoPlayer.setAdEntity(adEntity, feedAd, 1);
                                feedAd.setJMobVideoPlayer(videoPlayer);
                                feedAd.setDisplayMode(3);//显示视频
                            }

                            feedAds.add(feedAd);
                            // A positive flnum replaces adCount before the continue check. With
                            // adCount 1 and flnum 3, the first adopted ad gives 1 < 3, so two more
                            // requests follow.
                            if (adEntity.flnum > 0) {
                                adCount = adEntity.flnum;
                            }
                            if (requestCount < adCount) {
                                requestAd();
                            } else {
                                listener.onSuccess(feedAds);
                            }
                            // Acceptance resets the per-app failure count to zero and clears its
                            // time.
                            if (prefs != null) {
                                prefs.saveNcont(appId, 0);
                                prefs.saveNtime(appId, "");
                                prefs.savaNoadnum(slotType,adEntity.noadnum);
                                prefs.savaNoadwait(slotType,adEntity.noadwait);
                            }
                        }
                        @Override
                        public void intercept(ErrorCode errorCode) {
                            // A refused ad still advances the chain; at the end, ads already
                            // gathered take precedence over the error code.
                            if (requestCount < adCount) {
                                requestAd();
                            } else {
                                if (listener != null) {
                                    if (feedAds != null && !feedAds.isEmpty()) {
                                        listener.onSuccess(feedAds);
                                    } else {
                                        listener.onFail(errorCode.getCode());
                                    }
                                }
                            }
                            // A refusal increments the per-app failure count and stamps the
                            // current time.
                            if (prefs != null) {
                                prefs.saveNcont(appId, prefs.getNcont(appId) + 1);
                                prefs.saveNtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                            }
                        }
                    });
                    return;
                } else {// 接口返回请求广告失败
                    // A reply with res other than 0 is handled like a refusal: retry while under
                    // the bound, else deliver what was gathered, else fail with the server message
                    // or a default code.
                    if (requestCount < adCount) {
                        requestAd();
                    } else {
                        if (listener != null) {
                            if (feedAds != null && !feedAds.isEmpty()) {
                                listener.onSuccess(feedAds);
                            } else {
                                if (adEntity.msg != null && !adEntity.msg.isEmpty()) {
                                    listener.onFail(adEntity.msg);
                                } else {
                                    listener.onFail(ErrorCode.FOUND_AD_ERR.getCode());
                                }
                            }
                        }
                    }
                }
                break;
            default:
                return;
        }
        }catch (Throwable e){
            // An exception while handling the reply is only logged. The chain ends with no
            // callback, and the counter update below is skipped.
            Log.e("Looadfeed"," catch",e);
            return;
        }
        // Reached after a reply with res other than 0: counts the failure, stamps its time, and
        // stores noadnum and noadwait.
        try {
            if (prefs != null) {
                prefs.saveNcont(appId, prefs.getNcont(appId) + 1);
                prefs.saveNtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                prefs.savaNoadnum(slotType,adEntity.noadnum);
                prefs.savaNoadwait(slotType,adEntity.noadwait);
            }
        } catch (Throwable e) {
        }
    }



    @Override
    public void onError(Object error) {
        try {
            TaskEntity task = (TaskEntity) error;
            switch (task.taskId) {
                case 259:
                    if (prefs != null) {
                        prefs.saveNcont(appId, prefs.getNcont(appId) + 1);
                        prefs.saveNtime(appId,Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (requestCount < adCount) {
                        requestAd();
                    } else {
                        if (listener != null) {
                            if (feedAds != null && !feedAds.isEmpty()) {
                                listener.onSuccess(feedAds);
                            } else {
                                if(Utils.stringIsEmpty(task.errorMsg.errorMessage)){
                                    task.errorMsg.errorMessage="暂无广告数据";
                                }
                                listener.onFail(task.errorMsg.errorMessage);
                            }
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            // Exceptions are only logged, so the chain can end here without any callback.
            Log.d(getClass().getName(), "load ad err", e);
        }
    }

}
