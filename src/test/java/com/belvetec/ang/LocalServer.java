/*
 * Starts a JDK HttpServer on a free loopback port. It answers every path from the bodies map and
 * records each path in hits. asSrv2 stores the server's base URL, Base64-encoded, as the srv2
 * preference. forHttps routes the JVM's https URLs here. stop shuts the server down.
 */
package com.belvetec.ang;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.utils.MyApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: an HTTP server on 127.0.0.1 that serves fixed bodies ("*": any path) and records the paths asked. */
public class LocalServer {
    /**
     * Keys are exact request paths, or "*" for any path that has no entry of its own.
     */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so a test can read the paths while the server thread is adding to them.
     */
    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private static volatile LocalServer httpsTarget;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            // An exact path wins over "*"; with neither, the reply is 404.
            String body = bodies.getOrDefault(path, bodies.get("*"));
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. An empty body, whether from a
            // missing entry or an empty string, is therefore sent without one, e.g. an empty
            // string gives 200 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's `srv2` setting at this server. */
    public LocalServer asSrv2() {
        // commit writes before it returns, so code that reads srv2 right afterwards sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit()
                .putString("srv2", Base64.encodeToString(url().getBytes(), Base64.NO_WRAP)).commit();
        return this;
    }

    /** Sends every https request of the JVM (such as the fixed limits URL) to this server instead. */
    public LocalServer forHttps() {
        synchronized (LocalServer.class) {
            if (httpsTarget == null) {
                // The JVM accepts a stream handler factory only once, so it is installed on the
                // first call and later calls only move httpsTarget. Returning null for other
                // protocols keeps their default handlers.
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        // Only the URL's path and query are kept and requested from this server's
                        // http base; the https host is dropped.
                        return (HttpURLConnection) new URL(httpsTarget.url() + u.getFile()).openConnection();
                    }
                });
            }
            // The handler reads httpsTarget on each connection, so the server set last receives
            // all https requests.
            httpsTarget = this;
        }
        return this;
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
