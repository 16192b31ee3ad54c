/*
 * Tests the full-screen video ad loader end to end under Robolectric. One local AdServer serves a
 * small file as the video. A second AdServer answers the ad request with JSON that names the
 * file's URL, an MD5 and a vdeltm of 300. The listener appends "ready" or each failure message to
 * events. Tests poll events with Waiting.until because the load finishes on other threads. The
 * tests cover three cases: caching the video and playing it in AdVideoActivity until it ends, a
 * wrong MD5 combined with a second load, and deletion of stale cached videos on an accepted load.
 */
package com.calbetor.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calbetor.Waiting;
import com.calbetor.activity.AdVideoActivity;
import com.calbetor.listener.FullScreenVideoAdListener;
import com.calbetor.slot.FullScreenAdSlot;
import com.calbetor.video.jmvideoplay.FullScreenVideoHolder;
import com.calbetor.video.jmvideoplay.MediaPlayerManager;
import com.uniplay.adserver.AdServer;
import com.uniplay.adsdk.AdManager;
import com.uniplay.adsdk.DownloadService;
import com.uniplay.adsdk.parser.ParserTags;
import com.uniplay.adsdk.net.UniplayAdAPI;
import com.uniplay.adsdk.utils.MD5;
import com.uniplay.adsdk.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoAdLoaderTest {

    /**
     * Holds ad.mp4, which the files server publishes; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The bytes are only copied and hashed, never decoded: the playback test registers media info
     * for the cached path with ShadowMediaPlayer instead.
     */
    private static final byte[] VIDEO = "not really a video".getBytes(StandardCharsets.UTF_8);

    private Application app;
    private AdServer files;
    /**
     * Started only inside load, so every test must call load, since stopServers stops it
     * unconditionally.
     */
    private AdServer ads;
    private String vurl;
    /**
     * The listener appends in callback order, so tests compare the whole list to check both the
     * messages and their order.
     */
    private final List<String> events = new ArrayList<>();
    private final FullScreenVideoAdListener listener = new FullScreenVideoAdListener() {
        @Override
        public void onFullScreenVideoAdReady() {
            events.add("ready");
        }

        @Override
        public void onFullScreenVideoAdFail(String message) {
            events.add(message);
        }
    };

    @Before
    public void serveVideo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted so that a check of the INTERNET permission, such as the one
        // RuleManage.configRight makes, does not refuse the load.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Files.write(new File(folder.getRoot(), "ad.mp4").toPath(), VIDEO);
        files = AdServer.start(folder.getRoot());
        // The ad reply points here, and the cached copy is named by MD5.getMD5 of this exact
        // string under DownloadService.DL_PATH.
        vurl = files.fileUrl("ad.mp4");
    }

    @After
    public void stopServers() {
        files.stop();
        ads.stop();
    }

    private FullScreenVideoAdLoader load(String vmd5) throws Exception {
        // res 0 marks a reply with an ad, and the non-empty title and vurl let RuleManage.Checking
        // adopt it. vdeltm 300 keeps unplayed cached videos for 300 seconds.
        ads = AdServer.start(null, "{\"res\":0,\"title\":\"fs\",\"vurl\":\"" + vurl + "\",\"vmd5\":\"" + vmd5 + "\",\"vdeltm\":300}");
        // Must be set before loadFullScreenVideoAd so the request goes to this local server.
        System.setProperty(UniplayAdAPI.URL_PROPERTY, ads.adUrl());
        FullScreenAdSlot slot = new FullScreenAdSlot();
        slot.setAppId("app1");
        // The slot carries only the application context; the activity that shows the ad is
        // supplied later, to showFullScreenVideoAd.
        slot.setContext(app);
        FullScreenVideoAdLoader loader = new FullScreenVideoAdLoader();
        loader.loadFullScreenVideoAd(slot, listener);
        return loader;
    }

    @Test
    public void cachesTheVideoThenShowsItUntilItEnds() throws Exception {
        // Passing the served file's real MD5 makes the downloaded copy pass the check.
        FullScreenVideoAdLoader loader = load(MD5.getFileMD5(new File(folder.getRoot(), "ad.mp4")));
        Waiting.until(() -> !events.isEmpty());
        assertEquals(List.of("ready"), events);
        assertTrue(loader.isFullScreenVideoReady());
        File cached = new File(DownloadService.DL_PATH + MD5.getMD5(vurl));
        assertTrue(cached.isFile());

        // Duration 1000 ms and preparation delay 0, so playback can complete within the two
        // seconds idled further down.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Showing only starts an intent on the host. Robolectric does not launch it, so the test
        // builds AdVideoActivity from that intent itself.
        loader.showFullScreenVideoAd(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra(ParserTags.adentity));
        assertTrue(intent.hasExtra(ParserTags.fsv));

        AdVideoActivity activity = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main looper, so the player has been given its
        // source and started before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.getWindow().getDecorView(), FullScreenVideoHolder.getFullScreenVideo().getRootView());
        ShadowMediaPlayer playing = shadowOf(MediaPlayerManager.instance().getMediaPlayer());
        assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), playing.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());

        // Advancing the clock past the 1000 ms duration completes playback. Completion must clear
        // readiness and finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loader.isFullScreenVideoReady());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongMd5FailsAndASecondLoadWaits() throws Exception {
        // A well-formed MD5 that does not match the served bytes, so the download is rejected.
        FullScreenVideoAdLoader loader = load("0123456789abcdef0123456789abcdef");
        // The first load is still running, so this second one is answered at once with "loading
        // video", before anything is awaited. Its slot has neither an app id nor a context.
        loader.loadFullScreenVideoAd(new FullScreenAdSlot(), listener);
        assertEquals(List.of("loading video"), events);
        Waiting.until(() -> events.size() == 2);
        // The first load's failure arrives second. Its rejected download must not be left in the
        // cache.
        assertEquals("缓存失败", events.get(1));
        assertFalse(new File(DownloadService.DL_PATH + MD5.getMD5(vurl)).exists());
        assertFalse(loader.isFullScreenVideoReady());
    }

    @Test
    public void anAcceptedLoadDeletesVideosUnplayedForLongerThanVdeltm() throws Exception {
        // initAdManager sets DownloadService.DL_PATH and creates that folder, so the two files
        // below land in the video cache.
        AdManager.getInstance().initAdManager(app, "app1");
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        File old = new File(DownloadService.DL_PATH + "old");
        File recent = new File(DownloadService.DL_PATH + "recent");
        Files.write(old.toPath(), VIDEO);
        Files.write(recent.toPath(), VIDEO);
        prefs.saveVurlMd5("old");
        prefs.saveVurlMd5("recent");
        // The play time is 600000 ms ago, that is 600 s, which exceeds vdeltm's 300 s, so the load
        // must delete this file.
        prefs.savePlayVurlTime("old", System.currentTimeMillis() - 600000);
        // The play time is 10 s ago, under 300 s, so the file must survive.
        prefs.savePlayVurlTime("recent", System.currentTimeMillis() - 10000);

        load(MD5.getFileMD5(new File(folder.getRoot(), "ad.mp4")));
        // Deletion happens before the listener is told, since the assertions run right after the
        // first event.
        Waiting.until(() -> !events.isEmpty());
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
