/*
 * Small working replacement for the outside ad SDK's helpers.
 */
package com.uniplay.adsdk.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static boolean stringIsEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String getDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }
}
