package com.xy.sdk;

/**
 * The end of one asynchronous request: the response, or the exception that stopped it.
 */
interface HttpCallback {

    void onComplete(HttpResponse response, Exception e);
}
