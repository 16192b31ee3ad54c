/*
 * Tests Response against a local HttpServer on a free port. The server records each request URI
 * and answers /link?ret=0 with a download link and click id, /link?ret=1 with a refusal, and
 * everything else with "{}". Trackers and link resolution run off the test thread. Checks
 * therefore poll received, the click id or the log with Waiting.until.
 */
package com.xy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calbetor.Waiting;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    /**
     * Server handler threads add URIs while the test thread reads them, hence a thread-safe list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port. base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            received.add(uri);
            // Only these two exact URIs get special replies; any other path, trackers included,
            // gets an empty JSON object.
            String body = uri.equals("/link?ret=0")
                    ? "{\"ret\":0,\"data\":{\"dstlink\":\"" + base + "/app.apk\",\"clickid\":\"c42\"}}"
                    : uri.equals("/link?ret=1") ? "{\"ret\":1,\"msg\":\"denied\"}" : "{}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count, not the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void trackersArriveWithMacrosFilledIn() throws Exception {
        Response response = new Response("{\"impression_trackers\":[\"" + base + "/imp?a=__A__&t={xy_sdk_timestamp}\","
                + "\"" + base + "/imp2?ms={xy_sdk_timestamp_millisecond}\"],"
                + "\"video_play_ended_trackers\":[\"" + base + "/end?t={xy_gdt_video_time}&e={xy_gdt_video_end_time}"
                + "&l={xy_gdt_video_play_last_frame}&b={xy_gdt_video_behavior}\"]}");
        HashMap<String, String> macros = new HashMap<>();
        // Caller macros are replaced textually, so __A__ becomes slot7 in the impression URL.
        macros.put("__A__", "slot7");
        response.trackImpression(macros);
        // The expected /end URI shows the playback values filled in as whole numbers: 30.9 and
        // 30.2 both give 30. This state yields 1 for the last-frame macro and 2 for the behavior
        // macro.
        response.trackVideoEvent("video_play_ended_trackers", new VideoPlayer.PlaybackState(30.9, 30.2, 1, false, 0));
        // Three requests are expected: two impression trackers and one video-end tracker.
        Waiting.until(() -> received.size() == 3);

        // {xy_sdk_timestamp} must expand to 10 digits, that is seconds, and the millisecond macro
        // to 13 digits.
        assertTrue(received.toString(), received.stream().anyMatch(uri -> uri.matches("/imp\\?a=slot7&t=\\d{10}")));
        assertTrue(received.toString(), received.stream().anyMatch(uri -> uri.matches("/imp2\\?ms=\\d{13}")));
        assertTrue(received.toString(), received.contains("/end?t=30&e=30&l=1&b=2"));
    }

    @Test
    public void scriptUrlSplitsAtItsQueryIfItHasOne() throws Exception {
        Response response = new Response("{\"js_script_url\":\"https://cdn/ad.js?w=2\"}");
        assertEquals("https://cdn/ad.js", response.getJsUrl());
        assertEquals("w=2", response.getJsQuery());
        response = new Response("{\"js_script_url\":\"https://cdn/ad.js\"}");
        assertEquals("https://cdn/ad.js", response.getJsUrl());
        // Without a '?', the query is the empty string, not null.
        assertEquals("", response.getJsQuery());
    }

    @Test
    public void downloadLinkIsOpenedOnlyWhenRetIsZero() throws Exception {
        // The application given here is the one whose started activities the shadow records below.
        UriHandler.init(app);
        Response response = new Response("{\"download_begin_trackers\":[\"" + base + "/dl?c={xy_gdt_click_id}\"]}");
        response.resolveDownloadUrl(base + "/link?ret=0");
        // The click id is taken from data.clickid of the ret 0 reply; it appearing means the reply
        // was handled.
        Waiting.until(() -> response.getClickId() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "/app.apk", opened.getDataString());
        // The link is opened from the application context, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // {xy_gdt_click_id} is filled with the c42 saved from the link reply.
        response.trackEvent("download_begin_trackers");
        Waiting.until(() -> received.contains("/dl?c=c42"));

        Response refused = new Response("{\"target_url\":\"" + base + "/t\"}");
        refused.resolveDownloadUrl(base + "/link?ret=1");
        // A non-zero ret is logged under XySdk as ret and msg joined by a colon, and no activity
        // is started.
        Waiting.until(() -> ShadowLog.getLogsForTag("XySdk").stream().anyMatch(log -> log.msg.contains("1:denied")));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused link leaves target_url as parsed.
        assertEquals(base + "/t", refused.getTargetUrl());

        Response unreachable = new Response("{}");
        // Loopback port 1 is expected to have no listener, so the connection fails.
        unreachable.resolveDownloadUrl("http://127.0.0.1:1/link");
        long end = System.currentTimeMillis() + 1000;
        // There is nothing to wait for on failure, so the test waits a fixed second and then
        // checks that nothing happened.
        Waiting.until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(unreachable.getClickId());
    }
}
