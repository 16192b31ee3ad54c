/*
 * Small working replacement for the outside ad SDK's bitmap helper: gives a cached Bitmap, or
 * decodes one from Base64 PNG data.
 */
package com.baidu.mobads.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapCreator {

    public Bitmap createBitmap(Bitmap cached, String data) {
        if (cached != null) {
            return cached;
        }
        byte[] png = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
