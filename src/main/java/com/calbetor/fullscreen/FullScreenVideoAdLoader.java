/*
 * Loads one full-screen video ad, downloads its video in the background and shows it in
 * AdVideoActivity. loadFullScreenVideoAd validates the slot and calls requestAd, which queues the
 * request. onResult runs the rule check; on acceptance it stores the reply in adEntity, deletes
 * stale cached videos and hands the download to a one-thread executor. The download task sets
 * ready and posts a message to handler, which returns loadState to idle and calls the listener.
 * showFullScreenVideoAd plays the last accepted adEntity, so it belongs after
 * onFullScreenVideoAdReady.
 */
package com.calbetor.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.calbetor.slot.FullScreenAdSlot;
import com.calbetor.activity.AdVideoActivity;
import com.calbetor.listener.FullScreenVideoAdListener;
import com.calbetor.listener.VideoClearListener;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.video.jmvideoplay.PlayProgressStore;
import com.calbetor.video.jmvideoplay.FullScreenVideoHolder;
import com.calbetor.video.jmvideoplay.MediaPlayerManager;
import com.uniplay.adsdk.AdManager;
import com.uniplay.adsdk.DownloadService;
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
import com.uniplay.adsdk.parser.ParserTags;
import com.uniplay.adsdk.utils.DownLoadUtil;
import com.uniplay.adsdk.utils.MD5;
import com.uniplay.adsdk.utils.PreferencesHelper;
import com.uniplay.adsdk.utils.Utils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FullScreenVideoAdLoader implements TaskEntity.OnResultListener {

    /**
     * Starts at 0, which is STATE_IDLE. requestAd sets it to STATE_LOADING. The failure paths of
     * onResult and onError, an exception in requestAd, and the download result set it back. While
     * it is loading, a new load is refused.
     */
    protected int loadState;

    final int STATE_IDLE = 0;
    final int STATE_LOADING = 1;

    private String slotType;
    private boolean mute;
    private String appId;
    private Context context;
    private FullScreenVideoAdListener listener;
    private JMobVideoPlayer player;
    /**
     * Both start at 0 and change only when the slot gives a positive size, so otherwise the
     * previous load's size is sent.
     */
    private int imageWidth;
    private int imageHeight;
    private PreferencesHelper prefs;

    /**
     * load FullScreenVideoAd data
     *
     * @param videoAdSlot
     * @param videoAdListener
     */
    public void loadFullScreenVideoAd(FullScreenAdSlot videoAdSlot, FullScreenVideoAdListener videoAdListener) {
        // A null listener is only logged. While loadState is loading, the call is refused through
        // onFullScreenVideoAdFail and nothing else changes. Validation failures report through the
        // listener and then fall through to the executor setup below.
        try {
            if (videoAdListener == null) {
                Log.w(this.getClass().getName(), "looadFeedListener is null.");
                return;
            }
            listener = videoAdListener;
            if (loadState == STATE_LOADING) {
                Log.d(this.getClass().getName(), "loading video");
                if (listener != null) {
                    listener.onFullScreenVideoAdFail("loading video");
                }
                return;
            }
            if (videoAdSlot == null) {
                if (listener != null) {
                    listener.onFullScreenVideoAdFail("adSlot is null.");
                }
            } else if (Utils.stringIsEmpty(videoAdSlot.getAppId())) {
                if (listener != null) {
                    listener.onFullScreenVideoAdFail(ErrorCode.APPID_ERRO.getMessage());
                }
            } else if (videoAdSlot.getContext() == null) {
                if (listener != null) {
                    listener.onFullScreenVideoAdFail("context is null.");
                }
            } else {
                // The slot type is always the full-screen video type here, whatever the slot
                // holds.
                slotType = JMobTypeMode.JM_TYPE_C_VIDEO.getType();
                context = videoAdSlot.getContext();
                appId = videoAdSlot.getAppId();
                mute = videoAdSlot.getMute();
                // A non-empty message from configRight is passed to the listener as it is; only an
                // empty one lets loading go on.
                if (!Utils.stringIsEmpty(RuleManage.getInstance().configRight(context,appId))) {
                    if (listener != null) {
                        listener.onFullScreenVideoAdFail(RuleManage.getInstance().configRight(context,appId));
                    }
                    return;
                }
                if (videoAdSlot.getAdImageWidth() > 0) {
                    imageWidth = videoAdSlot.getAdImageWidth();
                }
                if (videoAdSlot.getAdImageHeight() > 0) {
                    imageHeight = videoAdSlot.getAdImageHeight();
                }
                if(!RuleManage.getInstance().isSend(context, JMobTypeMode.JM_TYPE_C_VIDEO.getType(), appId)){
                    if(listener!=null){
                        listener.onFullScreenVideoAdFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                    }
                } else {
                    AdManager.getInstance().initAdManager(context, appId);
                    UniplayAdAPI.getInstance().signIn(context, appId, JMobTypeMode.JM_TYPE_C_VIDEO.getType());
                    prefs = PreferencesHelper.getInstance(context);
                    requestAd();
                }
            }
            // Created even when validation failed. It has to exist before onResult reaches
            // startDownload, which happens only after the asynchronous reply. Its thread ends
            // after a minute idle and is started again by the next download.
            if (executor == null) {
                executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
                executor.setKeepAliveTime(60, TimeUnit.SECONDS);
                executor.allowCoreThreadTimeOut(true);
            }
        } catch (Throwable e) {
            if(videoAdListener!=null){
                videoAdListener.onFullScreenVideoAdFail(e.getMessage());
            }
        }
    }

    /**
     * Written by the download task on the executor thread, cleared by showFullScreenVideoAd and by
     * the player's clear callback, and read through isFullScreenVideoReady.
     */
    private boolean ready = false;

    public boolean isFullScreenVideoReady() {
        return ready;
    }


    /**
     * Built with the looper of the thread that constructs the loader, so the download's listener
     * callbacks run on that thread rather than the executor's. 261 reports a finished download and
     * 262 a failed one; both return loadState to idle.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 261:
                    loadState = STATE_IDLE;
                    if (listener != null) {
                        listener.onFullScreenVideoAdReady();
                    }
                    break;
                case 262:
                    loadState = STATE_IDLE;
                    if (listener != null) {
                        listener.onFullScreenVideoAdFail("缓存失败");
                    }
                    break;
            }
        }
    };


    /**
     * The last accepted reply, set in adopt and read by the download task and by
     * showFullScreenVideoAd; the local adEntity in onResult shadows it.
     */
    private AdEntity adEntity;

    /**
     * Releases the media player and the held full-screen player before building the request,
     * ignoring any error there. The request body has the same fields as the feed loader's
     * requestAd.
     */
    private void requestAd() {
        try {
            MediaPlayerManager.instance().releaseMediaPlayer();
            FullScreenVideoHolder.clearFullScreenVideo();
        } catch (Throwable e) {
        }
        try {
            loadState = STATE_LOADING;
            if(!RuleManage.getInstance().isSend(context, slotType, appId)){
                if(listener!=null){
                    listener.onFullScreenVideoAdFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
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
            DeviceInfo.initDeviceInfo(context);
            jsonObject.put("device", DeviceInfo.device);
            jsonObject.put("app", AppInfo.app);
            jsonObject.put("geo", GeoInfo.loc);
            StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");
            // Queued under id 259, the only id that onResult and onError handle.
            HttpUtil.AddTaskToQueueHead(UniplayAdAPI.getInstance().getXUrl(), se, 259, new AdParser(), this);
        } catch (Throwable e) {
            // A thrown error is logged and loadState freed, with no listener callback.
            Log.d(getClass().getName(), "load ad err:" + ErrorCode.TRY_EXCEPTION.getMessage(), e);
            loadState = STATE_IDLE;
        }
    }

    /**
     * showFullScreenVideoAd
     * @param activity
     */
    public void showFullScreenVideoAd(Activity activity) {
        // Clears ready and builds a fresh player for the last accepted adEntity. The player is
        // published through FullScreenVideoHolder before the activity starts, and the activity
        // receives the same entity as an extra. If no ad was accepted yet, both get a null entity.
        if (ready) {
            ready = false;
        }
        player = new JMobVideoPlayer(context);
        player.setUserCurrent(false);
        // The player's clear callback also clears ready, so isFullScreenVideoReady turns false
        // when the player signals it.
        player.setClearListener(new VideoClearListener() {
            @Override
            public void CanClear() {
                ready = false;
            }
        });
        player.setMute(mute);
        FullScreenVideoHolder.setFullScreenVideo(player);
        player.setAdEntity(adEntity, null, 0);
        if (listener != null) {
            player.setFullScreenVideoAdListener(listener);
        }
        Intent intent = new Intent(activity, AdVideoActivity.class);
        intent.putExtra(ParserTags.adentity, adEntity);
        intent.putExtra(ParserTags.fsv, ParserTags.fsv);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    @Override
    public void onResult(Object result) {
        AdEntity adEntity;
        TaskEntity task = (TaskEntity) result;
        switch (task.taskId) {
            case 259:
                adEntity = (AdEntity) task.outObject;
                // res 0 means the server returned an ad; noadnum and noadwait are stored per slot
                // type before the rule check decides on it.
                if (adEntity.res == 0) {// 接口返回请求广告成功
                    try {
                        if (prefs != null) {
                            prefs.savaNoadnum(slotType, adEntity.noadnum);
                            prefs.savaNoadwait(slotType, adEntity.noadwait);
                        }
                    } catch (Throwable e) {
                    }
                    RuleManage.getInstance().Checking(context, adEntity, new RuleCheckCallBack() {
                        @Override
                        public void adopt() {
                            if (prefs != null) {
                                // Acceptance resets the per-app failure counter and its time;
                                // refusals and failure replies increment it instead.
                                prefs.saveCcont(appId, 0);
                                prefs.saveCtime(appId, "");
                                prefs.savaNoadnum(slotType, adEntity.noadnum);
                                prefs.savaNoadwait(slotType, adEntity.noadwait);
                            }
                            try {
                                // Removes cached videos not played within vdeltm seconds. A file
                                // played 600 s ago with vdeltm 300 gives 600 > 300 and is
                                // deleted. A stored time of 0 counts as 0 seconds, so that file is
                                // kept.
                                String[] vurlmdsArr = prefs.getVurlMd5Array();
                                if (vurlmdsArr != null) {
                                    for (String s : vurlmdsArr) {
                                        long lasttime = prefs.getPlayVurlTime(s);// 文件ID为key
                                        long idleSeconds = (System.currentTimeMillis() - lasttime) / 1000;
                                        if (lasttime == 0) {
                                            idleSeconds = 0;
                                        }
                                        if (idleSeconds > adEntity.vdeltm) {
                                            Utils.deleteFile(new File(DownloadService.DL_PATH + s));
                                        }
                                    }
                                }
                                // The download, the purge above and the progress reset all name
                                // the file by the MD5 of vurl under DL_PATH. The qualified this is
                                // needed to reach the field because the local adEntity shadows it.
                                prefs.saveVurlMd5(MD5.getMD5(adEntity.vurl));
                                FullScreenVideoAdLoader.this.adEntity =adEntity;
                                PlayProgressStore.saveProgress(context, new File(DownloadService.DL_PATH + MD5.getMD5(adEntity.vurl)).getAbsolutePath(), 0);//重新加载 视频清除之前的播放进度
                            } catch (Throwable e) {
                            }
                            // Runs even when the cache steps above threw. If that happened before
                            // the field was assigned, the download uses the previously accepted
                            // ad.
                            startDownload();
                        }

                        @Override
                        public void intercept(ErrorCode errorCode) {
                            // A refusal reports the error code, frees loadState, and increments
                            // the per-app failure counter with the current time.
                            if (listener != null) {
                                listener.onFullScreenVideoAdFail(errorCode.getCode()
                                );
                            }
                            loadState = STATE_IDLE;
                            if (prefs != null) {
                                prefs.saveCcont(appId, prefs.getCcont(appId) + 1);
                                prefs.saveCtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                            }
                        }
                    });

                } else {
                    // A reply with res other than 0 fails with the server message, or a default
                    // code when the message is empty. The failure is then counted with noadnum and
                    // noadwait.
                    if (listener != null) {
                        if (adEntity.msg != null && !adEntity.msg.isEmpty()) {
                            listener.onFullScreenVideoAdFail(adEntity.msg);
                        } else {

                            listener.onFullScreenVideoAdFail(ErrorCode.FOUND_AD_ERR.getCode());
                        }

                    }
                    loadState = STATE_IDLE;
                    try {
                        if (prefs != null) {
                            prefs.saveCcont(appId, prefs.getCcont(appId) + 1);
                            prefs.saveCtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                            prefs.savaNoadnum(slotType, adEntity.noadnum);
                            prefs.savaNoadwait(slotType, adEntity.noadwait);
                        }
                    } catch (Throwable e) {
                    }
                }
                break;
        }

    }

    @Override
    public void onError(Object error) {
        // Both branches send the same message. The load then ends with loadState idle and the
        // failure counted for the app.
        try {
            TaskEntity task = (TaskEntity) error;
            switch (task.taskId) {
                case 259:
                    if (!Utils.stringIsEmpty(task.u_appid)) {
                        if (listener != null) {
                            listener.onFullScreenVideoAdFail(task.errorMsg.errorMessage);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFullScreenVideoAdFail(task.errorMsg.errorMessage);
                        }
                    }
                    loadState = STATE_IDLE;
                    if (prefs != null) {
                        prefs.saveCcont(appId, prefs.getCcont(appId) + 1);
                        prefs.saveCtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    break;
            }
        } catch (Throwable e) {
        }
    }

    private ThreadPoolExecutor executor;

    /**
     * Needs the executor created in loadFullScreenVideoAd. A task still waiting in the queue is
     * not queued twice, but a running one does not count, so a second download can wait behind it
     * on the single thread.
     */
    private void startDownload() {
        if (!executor.getQueue().contains(downloadTask)) {
            executor.execute(downloadTask);
        }
    }

    /**
     * Reads the adEntity field when it runs, not when it was queued, so it downloads the latest
     * accepted ad. ready takes downloadAd's result before the message is posted, so
     * isFullScreenVideoReady can turn true just before onFullScreenVideoAdReady arrives.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                ready = DownLoadUtil.downloadAd(MD5.getMD5(adEntity.vurl), adEntity.vmd5, adEntity.vurl);
                if (ready) {
                    handler.sendEmptyMessage(261);
                } else {
                    handler.sendEmptyMessage(262);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(262);
            }
        }
    };
}
