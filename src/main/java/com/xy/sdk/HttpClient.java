/*
 * Runs GET requests on a shared background pool and delivers each result to the main thread.
 * Headers set on an instance are added to every later request from it. request and report both go
 * through get, which fetches on a worker thread and posts the callback with the response and any
 * exception.
 */
package com.xy.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous GETs with the headers set here; each callback runs on the main thread.
 */
final class HttpClient {

    /**
     * A cached pool creates threads as needed, so concurrent requests do not queue behind each
     * other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * A concurrent map, because fetch reads it on worker threads while setHeader may run on
     * another thread.
     */
    private final Map<String, String> headers = new ConcurrentHashMap<String, String>();

    void setHeader(String name, String value) {
        // A null value is skipped, so any header already stored under that name stays.
        if (value != null) {
            headers.put(name, value);
        }
    }

    void request(String url, HttpCallback callback) {
        get(url, callback);
    }

    /**
     * Sends a tracking url.
     */
    void report(String url, HttpCallback callback) {
        get(url, callback);
    }

    private void get(final String url, final HttpCallback callback) {
        // The handler is tied to the main looper whatever thread calls get, so callbacks always
        // run on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A failed request still hands on a response, with no status and an empty body.
                HttpResponse response = new HttpResponse(0, "");
                Exception error = null;
                try {
                    response = fetch(url);
                } catch (Exception e) {
                    error = e;
                }
                final HttpResponse r = response;
                final Exception e = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(r, e);
                    }
                });
            }
        });
    }

    /**
     * Both the connect and the read timeouts are 10 s, so a stalled server ends up as an exception
     * passed to the callback.
     */
    private HttpResponse fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which can be null; the body
            // is then empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new HttpResponse(status, body);
        } finally {
            // The connection is disconnected in finally, whether the read succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * Escapes the characters a URL may not hold, such as the braces of a macro left unfilled, as
     * the platform's client does.
     */
    private static String escape(String url) {
        StringBuilder escaped = new StringBuilder();
        // Each listed character becomes % plus two hex digits: "a b{x}" becomes "a%20b%7Bx%7D". A
        // % already in the url is left alone, so existing escapes survive.
        for (char c : url.toCharArray()) {
            if (" \"<>\\^`{|}".indexOf(c) >= 0) {
                escaped.append('%').append(String.format("%02X", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
