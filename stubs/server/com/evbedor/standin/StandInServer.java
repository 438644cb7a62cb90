/*
 * The stand-in server: one small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that stands in for every
 * host the app calls. The app reaches it through the JVM's proxy setting, so its own URLs stay as written. It
 * serves data files from stubs/data/www by path (a Range request gets the part asked for; with the system
 * property standin.bytesPerSecond set, files other than JSON go out at that rate per second of the app's clock,
 * the one the host moves with `wait`, as over a slow network), and answers the computed endpoints from its data
 * files and the request. It records what it received, where a test or the start can read it.
 */
package com.evbedor.standin;

import android.os.SystemClock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    private static StandInServer instance;

    public final File dataDir;
    /** Each request received, as "METHOD host/path", followed by " bytes=N-" for a Range request. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Exchanges being answered right now, less those held back to the app's clock; the host waits for none before
     * it calls the app quiet.
     */
    public final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private final HttpServer server;
    public final Protocol protocol;
    public final SyncApi sync;
    public final FeedbackApi feedback = new FeedbackApi(this);

    private StandInServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        protocol = new Protocol(this);
        sync = new SyncApi(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            inFlight.incrementAndGet();
            try {
                handle(exchange);
            } finally {
                inFlight.decrementAndGet();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server once per JVM and points the JVM's HTTP proxy at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer(new File(System.getProperty("standin.data", "stubs/data")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        }
        return instance;
    }

    /** A request as the handlers see it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> params = new LinkedHashMap<String, String>();
        public String body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        long rate = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        try {
            Request req = new Request();
            URI uri = exchange.getRequestURI();
            req.method = exchange.getRequestMethod();
            req.host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            req.path = uri.getPath();
            req.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            parseForm(uri.getRawQuery(), req.params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(req.body, req.params);
            }
            requests.add(req.method + " " + req.host + req.path + (range == null ? "" : " " + range));
            String answer = route(req);
            byte[] computed = answer == null ? WordApi.file(this, req) : null;
            if (answer != null) {
                out = answer.getBytes(StandardCharsets.UTF_8);
            } else if (computed != null) {
                out = computed;
                type = "application/octet-stream";
            } else {
                File file = new File(dataDir, "www" + req.path);
                if (file.isFile()) {
                    out = Files.readAllBytes(file.toPath());
                    if (!file.getName().endsWith(".json")) {
                        type = "application/octet-stream";
                        rate = Long.getLong("standin.bytesPerSecond", 0);
                    }
                    if (range != null && range.startsWith("bytes=")) {
                        // Only a single "bytes=from-to" or "bytes=from-" range is served here. A
                        // suffix range such as "bytes=-500", or a list of ranges, makes parseInt
                        // throw and gets a 500, where HTTP allows the last 500 bytes or the listed
                        // parts.
                        String[] ends = range.substring(6).split("-", -1);
                        int from = Integer.parseInt(ends[0]);
                        int to = ends[1].isEmpty() ? out.length - 1 : Math.min(Integer.parseInt(ends[1]), out.length - 1);
                        if (from > to) {
                            status = 416;
                            exchange.getResponseHeaders().set("Content-Range", "bytes */" + out.length);
                            out = new byte[0];
                        } else {
                            status = 206;
                            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + out.length);
                            out = Arrays.copyOfRange(out, from, to + 1);
                        }
                    }
                } else {
                    status = 404;
                    out = ("no " + req.host + req.path).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        try {
            long start = rate > 0 ? SystemClock.uptimeMillis() : 0;
            for (int at = 0; at < out.length; ) {
                long allowed = rate > 0 ? rate * (SystemClock.uptimeMillis() - start) / 1000 : out.length;
                if (allowed > at) {
                    int n = (int) Math.min(allowed - at, out.length - at);
                    os.write(out, at, n);
                    os.flush();
                    at += n;
                } else if (SystemClock.uptimeMillis() < start) {
                    break; // the app's clock was reset: a new run, this client is gone
                } else {
                    // held back until the host moves the app's clock: no exchange for the host to wait for
                    inFlight.decrementAndGet();
                    try {
                        Thread.sleep(20);
                    } finally {
                        inFlight.incrementAndGet();
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    /** The computed endpoints; null hands the request on to the data files. */
    private String route(Request req) throws Exception {
        if ("mob.example".equals(req.host) && "/app/mobile/index.php".equals(req.path)) {
            return protocol.handle(req.body);
        }
        if ("fb.umeng.example".equals(req.host)) {
            return feedback.handle(req);
        }
        if ("sync.example".equals(req.host)) {
            return sync.handle(req);
        }
        String article = ArticleApi.route(this, req);
        if (article != null) {
            return article;
        }
        String record = RecordApi.route(req);
        if (record != null) {
            return record;
        }
        return WordApi.route(this, req);
    }

    /** The text of a data file under stubs/data. */
    public String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
