package com.xy.sdk;

/**
 * The end of one asynchronous request: the response, and the exception that stopped it, if any
 * (the response then has no status and an empty body).
 */
interface HttpCallback {

    void onComplete(HttpResponse response, Exception e);
}
