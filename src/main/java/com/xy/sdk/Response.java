/*
 * Wraps one ad response parsed from a JSON string and answers queries on its fields, falling back
 * to defaults when keys are missing. The constructor copies the eight tracker url lists into a map
 * once. The track methods fill caller macros or video macros into each url and pass the result to
 * reportUrls, which adds the click id and timestamps and fires each url through one HttpClient
 * shared by every instance. resolveDownloadUrl can replace the target url and set the click id, so
 * reports sent after it completes carry that id.
 */
package com.xy.sdk;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Response {

    /**
     * Shared zero-length result for any absent JSON array, so callers can loop over it without a
     * null check.
     */
    static final String[] EMPTY_STRINGS = new String[0];

    /**
     * One client serves all instances; the static block below sets its User-Agent header once,
     * when the class loads.
     */
    private static final HttpClient httpClient = new HttpClient();

    static {
        httpClient.setHeader("User-Agent", DeviceInfo.getUserAgent());
    }

    /**
     * The constructor maps each of the eight tracker keys to a non-null array; a key it did not
     * put returns null from get.
     */
    private final Map<String, String[]> trackers = new ConcurrentHashMap<String, String[]>();
    private JSONObject json;
    private String clickId;

    /**
     * Throws JSONException only when the string is not a JSON object; a missing tracker array
     * becomes an empty array, not an error.
     */
    Response(String jsonResponse) throws JSONException {
        json = new JSONObject(jsonResponse);

        trackers.put("impression_trackers", toStringArray(json.optJSONArray("impression_trackers")));
        trackers.put("click_trackers", toStringArray(json.optJSONArray("click_trackers")));
        trackers.put("video_play_begin_trackers", toStringArray(json.optJSONArray("video_play_begin_trackers")));
        trackers.put("video_play_ended_trackers", toStringArray(json.optJSONArray("video_play_ended_trackers")));
        trackers.put("video_play_break_trackers", toStringArray(json.optJSONArray("video_play_break_trackers")));
        trackers.put("download_begin_trackers", toStringArray(json.optJSONArray("download_begin_trackers")));
        trackers.put("download_ended_trackers", toStringArray(json.optJSONArray("download_ended_trackers")));
        trackers.put("installed_trackers", toStringArray(json.optJSONArray("installed_trackers")));
    }

    /**
     * Each element is read with optString, so a non-string element such as a number comes back in
     * its text form.
     */
    static String[] toStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return EMPTY_STRINGS;
        }

        String[] stringArray = new String[jsonArray.length()];
        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = jsonArray.optString(i);
        }

        return stringArray;
    }

    void setClickId(String clickId) {
        this.clickId = clickId;
    }

    JSONObject getJson() {
        return json;
    }

    /**
     * Unlike the opt-based getters, a missing key here is logged as an error before the method
     * falls back to an empty string.
     */
    String getHtmlSnippet() {
        try {
            return json.getString("html_snippet");
        } catch (JSONException e) {
            SdkLog.error("Response.getHtmlSnippet", e);
        }
        return "";
    }

    void setTargetUrl(String targetUrl) {
        try {
            json.put("target_url", targetUrl);
        } catch (JSONException e) {
            SdkLog.error("Response.setTargetUrl", e);
        }
    }

    String getHtmlUrl() {
        return json.optString("html_url");
    }

    /**
     * optString yields an empty string for a missing key, so this is false both when html_url is
     * absent and when it is empty.
     */
    boolean hasHtmlUrl() {
        return !getHtmlUrl().isEmpty();
    }

    boolean isServerSideRendered() {
        return json.optBoolean("is_html_snippet_rendered_by_our_server_side");
    }

    int getBannerRefreshInterval() {
        return json.optInt("banner_refresh_interval_after_seconds");
    }

    String getTargetUrl() {
        return json.optString("target_url");
    }

    String getAppBundle() {
        return json.optString("app_bundle");
    }

    boolean hasVideo() {
        return json.optBoolean("has_video");
    }

    /**
     * Case is ignored: "Vertical" gives 1, "horizontal" gives 0, and an absent or other value
     * gives -1.
     */
    int getOrientation() {
        String orientation = json.optString("orientation").toLowerCase();
        if (orientation.equals("horizontal")) {
            return 0;
        }
        if (orientation.equals("vertical")) {
            return 1;
        }
        return -1;
    }

    String[] getPreloads() {
        return toStringArray(json.optJSONArray("preloads"));
    }

    String getJsScriptUrl() {
        try {
            return json.getString("js_script_url");
        } catch (JSONException e) {
            SdkLog.error("Response.getJsUrl", e);
        }
        return "";
    }

    /**
     * A script URL without a query is all URL, and its query is "".
     */
    String getJsUrl() {
        String jsScriptUrl = getJsScriptUrl();
        // For "a.js?x=1&y=2" this gives "a.js" and getJsQuery gives "x=1&y=2"; only the first '?'
        // splits, so any later one stays in the query.
        int queryStart = jsScriptUrl.indexOf('?');
        return queryStart < 0 ? jsScriptUrl : jsScriptUrl.substring(0, queryStart);
    }

    String getJsQuery() {
        String jsScriptUrl = getJsScriptUrl();
        int queryStart = jsScriptUrl.indexOf('?');
        return queryStart < 0 ? "" : jsScriptUrl.substring(queryStart + 1);
    }

    String getClickId() {
        return clickId;
    }

    void setAppBundle(String appBundle) {
        try {
            json.put("app_bundle", appBundle);
        } catch (JSONException e) {
            SdkLog.error("Response.setAppBundle", e);
        }
    }

    /**
     * Logs every lookup, attaching type and count only for a known type, and returns the stored
     * array itself rather than a copy.
     */
    String[] getTrackers(final String trackType) {
        final String[] trackerUrls = trackers.get(trackType);

        SdkLog.event("TrackReport", "TrackType: " + trackType, new HashMap<String, Object>() {{
            if (trackerUrls != null) {
                put("track_type", trackType);
                put("trackers", trackerUrls.length);
            }
        }});

        return trackerUrls;
    }

    /**
     * Caller macros are substituted first and reportUrls fills the click id and timestamps
     * afterwards, so a macro map that sets those placeholders takes precedence over them.
     */
    void trackImpression(HashMap<String, String> macros) {
        String[] urls = getTrackers("impression_trackers");
        String[] trackers = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            trackers[i] = replaceMacros(urls[i], macros);
        }
        reportUrls(trackers);
    }

    void trackEvent(String trackType) {
        reportUrls(getTrackers(trackType));
    }

    String getDeeplinkUrl() {
        return json.optString("deeplink_url");
    }

    // Requests the download link info, stores the returned link and click id, then opens the target url
    void resolveDownloadUrl(final String targetUrl) {
        httpClient.request(targetUrl, new HttpCallback() {
            @Override
            public void onComplete(HttpResponse r, Exception e) {
                // Only a 200 status is handled; any other status ends the callback with no log and
                // no navigation.
                if (r.getStatusCode() == 200) {
                    try {
                        JSONObject responseObj = r.getJson();
                        int ret_value = responseObj.getInt("ret");
                        // A nonzero ret is logged together with its msg, and the method returns
                        // before the target url is opened.
                        if (ret_value != 0) {
                            SdkLog.warn("GDT_DOWNLOAD", ret_value + ":" + responseObj.optString("msg"), new HashMap<String, Object>() {{
                                put("target_url", Response.this.getTargetUrl());
                            }});
                            return;
                        }
                        // With a click id already stored, data is not read and the current target
                        // url opens unchanged; otherwise dstlink replaces the target url and
                        // clickid is stored before opening, so later reports see both.
                        if (getClickId() != null) {
                            UriHandler.open(Uri.parse(getTargetUrl()), Response.this);
                        } else {
                            JSONObject data = responseObj.getJSONObject("data");
                            setTargetUrl(data.getString("dstlink"));
                            setClickId(data.getString("clickid"));
                            UriHandler.open(Uri.parse(getTargetUrl()), Response.this);
                        }
                    } catch (JSONException te) {
                        te.printStackTrace();
                        SdkLog.errorWithExtras("GDT_DOWNLOAD", te, new HashMap<String, Object>() {{
                            put("target_url", Response.this.getTargetUrl());
                        }});
                    }
                }
            }
        });
    }

    private void reportUrls(String[] urls) {
        for (String url : urls) {
            // Without a click id, the {xy_gdt_click_id} placeholder stays in the url as is.
            if (getClickId() != null) {
                url = url.replace("{xy_gdt_click_id}", getClickId());
            }

            // The seconds and milliseconds placeholders differ in their closing text, so replacing
            // one leaves the other intact; each reads the clock on its own.
            url = url.replace("{xy_sdk_timestamp}", Long.toString(System.currentTimeMillis() / 1000));
            url = url.replace("{xy_sdk_timestamp_millisecond}", Long.toString(System.currentTimeMillis()));

            SdkLog.debug("TrackReport", url);

            // Reports are not awaited: each url gets its own ReportCallback, which only logs
            // failures.
            httpClient.report(url, new ReportCallback(this, url));
        }
    }

    /**
     * Duration and current time are cut to whole units by int casts before they go into the url.
     */
    static String replaceVideoMacros(String source, VideoPlayer.PlaybackState video) {
        String replacer = Integer.toString((int) video.getDuration());
        source = source.replace("{xy_gdt_video_time}", replacer);

        replacer = "0";
        source = source.replace("{xy_gdt_video_begin_time}", replacer);

        replacer = Integer.toString((int) video.getCurrentTime());
        source = source.replace("{xy_gdt_video_end_time}", replacer);

        replacer = "1";
        source = source.replace("{xy_gdt_video_play_first_frame}", replacer);

        // The comparison uses the truncated values: a duration of 15.7 and a current time of 15.2
        // both become 15, so last_frame is "1".
        replacer = (int) video.getCurrentTime() == (int) video.getDuration() ? "1" : "0";
        source = source.replace("{xy_gdt_video_play_last_frame}", replacer);

        replacer = Integer.toString(video.getType());
        source = source.replace("{xy_gdt_video_type}", replacer);

        replacer = video.isAutoplay() ? "1" : "2"; // 1: 自动播放
        source = source.replace("{xy_gdt_video_behavior}", replacer);

        replacer = Integer.toString(video.getStatus());
        source = source.replace("{xy_gdt_video_status}", replacer);

        return source;
    }

    /**
     * A missing or non-integer action is logged as an error and falls back to 1.
     */
    int getAction() {
        try {
            return json.getInt("action");
        } catch (JSONException e) {
            SdkLog.error("Response.getAction", e);
        }
        return 1;
    }

    void trackClick(HashMap<String, String> macros) {
        String[] urls = getTrackers("click_trackers");
        String[] trackers = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            trackers[i] = replaceMacros(urls[i], macros);
        }
        reportUrls(trackers);
    }

    /**
     * Replaces each key in the map as plain text, in the map's iteration order; an empty map
     * returns the url unchanged.
     */
    static String replaceMacros(String url, HashMap<String, String> macros) {
        for (Map.Entry<String, String> entry : macros.entrySet()) {
            url = url.replace(entry.getKey(), entry.getValue());
        }
        return url;
    }

    /**
     * Same flow as trackImpression, but replaceVideoMacros fills each url from the given playback
     * state.
     */
    void trackVideoEvent(String trackType, VideoPlayer.PlaybackState video) {
        String[] urls = getTrackers(trackType);
        String[] trackers = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            trackers[i] = replaceVideoMacros(urls[i], video);
        }
        reportUrls(trackers);
    }

    /**
     * The callback of one tracker report; it logs a report that failed, with its url.
     */
    static final class ReportCallback implements HttpCallback {

        private final Response response;
        private final String url;

        ReportCallback(Response response, String url) {
            this.response = response;
            this.url = url;
        }

        @Override
        public void onComplete(HttpResponse r, Exception e) {
            // Success means no exception and a 2xx code: 204 returns quietly, while 302 or 500 is
            // logged as a warning with its status.
            if (e == null && r.getStatusCode() >= 200 && r.getStatusCode() < 300) {
                return;
            }
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("url", url);
            extras.put("target_url", response.getTargetUrl());
            if (e != null) {
                SdkLog.errorWithExtras("TrackReport", e, extras);
            } else {
                SdkLog.warn("TrackReport", "status " + r.getStatusCode(), extras);
            }
        }
    }

}
