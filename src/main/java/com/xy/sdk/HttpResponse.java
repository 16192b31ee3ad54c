/*
 * Immutable status and body pair; a failed request gives status 0 and an empty body.
 */
package com.xy.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A finished HTTP request: its status and body.
 */
final class HttpResponse {

    private final int statusCode;
    private final String body;

    HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    int getStatusCode() {
        return statusCode;
    }

    /**
     * Parses the body again on each call; an empty body, as after a failure, throws JSONException.
     */
    JSONObject getJson() throws JSONException {
        return new JSONObject(body);
    }
}
