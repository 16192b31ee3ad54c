/*
 * Small working replacement for the outside ad SDK's HTTP queue: one background thread posts each
 * task's body and hands the parsed reply, or the failure, to its listener on the main thread.
 */
package com.uniplay.adsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.uniplay.adsdk.AdManager;
import com.uniplay.adsdk.parser.AdParser;

import org.apache.http.entity.StringEntity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingDeque;

public class HttpUtil {

    private static final LinkedBlockingDeque<Runnable> QUEUE = new LinkedBlockingDeque<>();

    static {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        QUEUE.takeFirst().run();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "HttpUtil");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Queues the task ahead of those still waiting.
     */
    public static void AddTaskToQueueHead(final String url, final StringEntity entity, int taskId,
                                          final AdParser parser, final TaskEntity.OnResultListener listener) {
        final TaskEntity task = new TaskEntity();
        task.taskId = taskId;
        task.u_appid = AdManager.getInstance().getAppId();
        final Handler main = new Handler(Looper.getMainLooper());
        QUEUE.addFirst(new Runnable() {
            @Override
            public void run() {
                try {
                    task.outObject = parser.parse(post(url, entity));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(task);
                        }
                    });
                } catch (Exception e) {
                    task.errorMsg.errorMessage = e.getMessage();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(task);
                        }
                    });
                }
            }
        });
    }

    private static String post(String url, StringEntity entity) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                entity.writeTo(out);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
