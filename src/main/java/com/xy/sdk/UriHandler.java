package com.xy.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an ad's links from the application Context, which the package's caller hands in once.
 */
final class UriHandler {

    private static Context appContext;

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static void open(Uri uri, Response response) {
        SdkLog.debug("UriHandler", "open " + uri + " click id " + response.getClickId());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
