/*
 * Robolectric tests that run FeedAdLoader against a local AdServer serving canned JSON replies, in
 * the order given. serve starts the server and points the loader at it through a system property;
 * load clears the last result, starts a load and pumps the main looper until the listener answers.
 * The tests cover the request fields, the display modes, reloads on one loader, extra requests
 * from flnum, the noadwait pause and the empty app id check.
 */
package com.calbetor.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.calbetor.Waiting;
import com.calbetor.feedad.FeedAd;
import com.calbetor.slot.AdSlot;
import com.uniplay.adserver.AdServer;
import com.uniplay.adsdk.net.ErrorCode;
import com.uniplay.adsdk.net.UniplayAdAPI;
import com.uniplay.adsdk.utils.PreferencesHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedAdLoaderTest {

    private Application app;
    private AdServer server;
    /**
     * Filled by the listener on success; the main looper delivers it.
     */
    private List<FeedAd> ads;
    /**
     * Filled by the listener on failure; load clears it together with ads, so the wait ends only
     * on the new answer.
     */
    private String failure;

    private final FeedAdLoader.FeedLoadListener listener = new FeedAdLoader.FeedLoadListener() {
        @Override
        public void onSuccess(List<FeedAd> feedAds) {
            ads = feedAds;
        }

        @Override
        public void onFail(String s) {
            failure = s;
        }
    };

    @Before
    public void grantNetwork() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() {
        // Every test calls serve, so the server is always set by the time this runs.
        server.stop();
    }

    private void serve(String... replies) throws Exception {
        server = AdServer.start(null, replies);
        System.setProperty(UniplayAdAPI.URL_PROPERTY, server.adUrl());
    }

    private AdSlot slot(String appId, int count, JMobTypeMode type) {
        AdSlot slot = new AdSlot();
        slot.setAppId(appId);
        slot.setContext(app);
        slot.setCount(count);
        slot.setSlotType(type.getType());
        slot.setAdImageWidth(640);
        slot.setAdImageHeight(320);
        return slot;
    }

    private void load(AdSlot slot) {
        load(new FeedAdLoader(), slot);
    }

    private void load(FeedAdLoader loader, AdSlot slot) {
        // Clearing both fields first keeps an answer from an earlier load on the same test from
        // ending the wait.
        ads = null;
        failure = null;
        loader.initLoad(slot, listener);
        Waiting.until(() -> ads != null || failure != null);
    }

    @Test
    public void loadsAsManyAdsAsAskedFromTheServer() throws Exception {
        // The first reply has one image and should give display mode 1; the second has img and
        // img2 and should give mode 2 with both urls in order.
        serve("{\"res\":0,\"title\":\"one\",\"img\":\"http://img/1.png\"}",
                "{\"res\":0,\"title\":\"two\",\"img\":\"http://img/2.png\",\"img2\":\"http://img/3.png\"}");
        load(slot("app1", 2, JMobTypeMode.JM_TYPE_FEED));

        assertNull(failure);
        assertEquals(2, ads.size());
        assertEquals("one", ads.get(0).getTitle());
        assertEquals(1, ads.get(0).getDisplayMode());
        assertEquals("two", ads.get(1).getTitle());
        assertEquals(2, ads.get(1).getDisplayMode());
        assertEquals(List.of("http://img/2.png", "http://img/3.png"), ads.get(1).getImageList());
        assertNull(ads.get(0).getJMobVideoPlayer());
        // The first recorded request body is parsed as JSON. It should carry the app id, the slot
        // type's string as slotid and the 640 by 320 size as adw and adh, with dso equal to 2.
        JSONObject request = new JSONObject(server.requests().get(0));
        assertEquals("app1", request.getString("appid"));
        assertEquals(JMobTypeMode.JM_TYPE_FEED.getType(), request.getString("slotid"));
        assertEquals(640, request.getInt("adw"));
        assertEquals(320, request.getInt("adh"));
        assertEquals(2, request.getInt("dso"));
        assertNotNull(request.getJSONObject("device"));
        assertEquals("app1", request.getJSONObject("app").getString("appid"));
    }

    /**
     * Reuses one loader for two loads of one ad each. The second result must hold only the new ad,
     * and the first list must keep its own.
     */
    @Test
    public void theSameLoaderLoadsAgainWithOnlyTheNewAds() throws Exception {
        serve("{\"res\":0,\"title\":\"first\"}", "{\"res\":0,\"title\":\"second\"}");
        FeedAdLoader loader = new FeedAdLoader();
        load(loader, slot("app1", 1, JMobTypeMode.JM_TYPE_FEED));
        List<FeedAd> first = ads;
        load(loader, slot("app1", 1, JMobTypeMode.JM_TYPE_FEED));

        assertNull(failure);
        assertEquals(1, ads.size());
        assertEquals("second", ads.get(0).getTitle());
        assertEquals("first", first.get(0).getTitle());
    }

    @Test
    public void videoSlotGivesVideoModeAndFlnumRaisesTheCount() throws Exception {
        // The video slot asks for 1 ad, but the first reply's flnum of 2 makes the loader send a
        // second request: 2 ads from 2 requests, the first in mode 3 with a player.
        serve("{\"res\":0,\"title\":\"v1\",\"vurl\":\"http://v/1.mp4\",\"flnum\":2}",
                "{\"res\":0,\"title\":\"v2\",\"vurl\":\"http://v/2.mp4\"}");
        load(slot("app1", 1, JMobTypeMode.JM_TYPE_F_VIDEO));

        assertEquals(2, ads.size());
        assertEquals(2, server.requests().size());
        assertEquals(3, ads.get(0).getDisplayMode());
        assertNotNull(ads.get(0).getJMobVideoPlayer());
    }

    @Test
    public void failuresPauseRequestsForNoadwait() throws Exception {
        // The first reply fails with noadnum 1 and noadwait 3600. That should raise the stored
        // fail count for app1 to 1 and hold back the next request.
        serve("{\"res\":1,\"msg\":\"nothing today\",\"noadnum\":1,\"noadwait\":3600}",
                "{\"res\":0,\"title\":\"back\"}");
        load(slot("app1", 1, JMobTypeMode.JM_TYPE_FEED));
        assertEquals("nothing today", failure);
        PreferencesHelper prefs = PreferencesHelper.getInstance(app);
        assertEquals(1, prefs.getNcont("app1"));

        // While the pause holds, the loader fails with the limit error code and sends nothing, so
        // the server still has one request.
        load(slot("app1", 1, JMobTypeMode.JM_TYPE_FEED));
        assertEquals(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode(), failure);
        assertEquals(1, server.requests().size());

        // Setting the stored time far in the past ends the pause. The third load reaches the
        // server, gets "back" and resets the fail count to 0.
        prefs.saveNtime("app1", "2020-1-1 00:00:00");
        load(slot("app1", 1, JMobTypeMode.JM_TYPE_FEED));
        assertEquals("back", ads.get(0).getTitle());
        assertEquals(0, prefs.getNcont("app1"));
    }

    @Test
    public void emptyAppIdFailsWithoutARequest() throws Exception {
        // A server with no replies; the empty app id must fail with the APPID_ERRO message before
        // any request is sent.
        serve();
        load(slot("", 1, JMobTypeMode.JM_TYPE_FEED));
        assertEquals(ErrorCode.APPID_ERRO.getMessage(), failure);
        assertEquals(0, server.requests().size());
    }
}
