/*
 * Plain stand-in for the ad server that UniplayAdAPI.getXUrl() names (an ad service, not
 * rebuilt). It listens on 127.0.0.1 at a free port, answers each ad request at /ad with the next
 * of the ads it was started with ({"res":1,"msg":"no fill"} once none are left), keeps the
 * request bodies, and serves the files of one folder by name at /files/NAME.
 */
package com.uniplay.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    public static final String NO_FILL = "{\"res\":1,\"msg\":\"no fill\"}";

    private final HttpServer server;
    private final Queue<String> ads;
    private final File filesDir;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private AdServer(File filesDir, String... ads) throws IOException {
        this.filesDir = filesDir;
        this.ads = new ConcurrentLinkedQueue<>(Arrays.asList(ads));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad", this::answerAd);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    /**
     * Starts a server that answers with the given ad replies (JSON), in order, and serves the
     * files in filesDir (may be null).
     */
    public static AdServer start(File filesDir, String... ads) throws IOException {
        return new AdServer(filesDir, ads);
    }

    public String adUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /** The bodies of the ad requests received so far. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerAd(HttpExchange exchange) throws IOException {
        requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String ad = ads.poll();
        send(exchange, 200, (ad != null ? ad : NO_FILL).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = filesDir == null ? null : new File(filesDir, name);
        if (file == null || name.contains("/") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
