/*
 * Serves share pages over HTTPS and video bytes over plain HTTP on the loopback address, each on a
 * free port. page and video register fixed responses and return the address to give the app.
 * pageRequests counts every page hit, so tests can tell how often the app fetched. The constructor
 * installs the TLS context as the JVM's default for HttpsURLConnection, and close stops both
 * servers.
 */
package com.midevio.musicallydownloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Share pages over HTTPS, with a certificate for 127.0.0.1 that the app's connections are made to
 * trust, and videos over HTTP, both on this machine.
 */
public final class WebServer implements AutoCloseable {

    /**
     * Shared by every page context and incremented before the response is sent.
     */
    public final AtomicInteger pageRequests = new AtomicInteger();
    private final HttpsServer https;
    private final HttpServer http;

    public WebServer() throws Exception {
        char[] password = "changeit".toCharArray();
        // One key store supplies both the server's key and the trust material, so clients using
        // this context accept exactly the certificate the server presents.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(WebServer.class.getResourceAsStream("/server.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Process-wide: every HttpsURLConnection opened later in this JVM uses this factory, not
        // just the app's.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // Port 0 lets the system pick a free port, read back later with getAddress().getPort().
        // Backlog 0 means the system default.
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.start();
        http.start();
    }

    /** A share page whose og:video:url is the given protocol-relative address, or none if null. */
    public String page(String path, String title, String videoUrl) {
        // The address goes into the attribute unescaped, so callers pass one without quotes.
        String meta = videoUrl == null ? "" : "<meta property=\"og:video:url\" content=\"" + videoUrl + "\">";
        byte[] html = ("<html><head><title>" + title + "</title>" + meta + "</head></html>")
                .getBytes(StandardCharsets.UTF_8);
        // The body is built once and served unchanged on every request to this path.
        https.createContext(path, exchange -> {
            pageRequests.incrementAndGet();
            respond(exchange, html);
        });
        return "https://127.0.0.1:" + https.getAddress().getPort() + path;
    }

    /** A video, at the protocol-relative address that pages give. */
    public String video(String path, byte[] bytes) {
        http.createContext(path, exchange -> respond(exchange, bytes));
        // Protocol-relative with no scheme, as share pages give it; tests prepend http: when they
        // compare.
        return "//127.0.0.1:" + http.getAddress().getPort() + path;
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        // Sends the exact length so the client reads a complete fixed-size body; closing the
        // stream ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        // Delay 0 stops at once without waiting for exchanges in progress.
        https.stop(0);
        http.stop(0);
    }
}
