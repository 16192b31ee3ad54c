package com.xy.sdk;

import java.util.HashMap;

/**
 * The callback of one tracker report; it logs a report that failed, with its url.
 */
final class Response$ReportCallback implements HttpCallback {

    private final Response response;
    private final String url;

    Response$ReportCallback(Response response, String url) {
        this.response = response;
        this.url = url;
    }

    @Override
    public void onComplete(HttpResponse r, Exception e) {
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
