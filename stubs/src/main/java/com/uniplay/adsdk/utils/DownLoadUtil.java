/*
 * Small working replacement for the outside ad SDK's video download: fetches a url into the cache
 * folder and checks the file's MD5.
 */
package com.uniplay.adsdk.utils;

import com.uniplay.adsdk.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownLoadUtil {

    /**
     * Downloads url to DL_PATH + name unless a file with that MD5 is there already. True when the
     * file is there with MD5 md5; a mismatch deletes the file.
     */
    public static boolean downloadAd(String name, String md5, String url) throws Exception {
        File file = new File(DownloadService.DL_PATH + name);
        if (file.exists() && MD5.getFileMD5(file).equalsIgnoreCase(md5)) {
            return true;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            connection.disconnect();
        }
        if (MD5.getFileMD5(file).equalsIgnoreCase(md5)) {
            return true;
        }
        Utils.deleteFile(file);
        return false;
    }
}
