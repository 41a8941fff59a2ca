// Stand-in for the ZenreTec ad server, which can't be had here. It answers the SDK's requests at the
// SDK's built-in address (https://ads.sample-adserver.example), routed for the whole JVM to itself on
// 127.0.0.1, and keeps every request it got for the example and the tests to read. Its images are
// banner.png beside it: a stand-in banner, one solid orange 320x50 shape.
package com.zenretec.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServerStandIn {

    public static final String HOST = "ads.sample-adserver.example";
    public static final String BASE_URL = "https://" + HOST;
    private static final String kPortProperty = "zenretec.adserver.standin.port";

    /** One request the stand-in got: its path and its query parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static AdServerStandIn instance;

    private final HttpServer server;
    private final byte[] banner = bannerPng();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<String> ads = new ArrayList<String>();
    private final Map<String, String> landingPages = new HashMap<String, String>();
    private String init = "{}";
    private int adsStatus = 200;
    private int nextAd = 0;

    /** Starts the stand-in once and routes the SDK's built-in address to it. */
    public static synchronized AdServerStandIn start() throws IOException {
        if (instance == null) {
            instance = new AdServerStandIn();
            System.setProperty(kPortProperty, String.valueOf(instance.server.getAddress().getPort()));
            routeBuiltInAddressToThisMachine();
        }
        return instance;
    }

    private AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Forgets the ads, settings and requests of an earlier run. */
    public synchronized void reset() {
        requests.clear();
        ads.clear();
        landingPages.clear();
        init = "{}";
        adsStatus = 200;
        nextAd = 0;
    }

    /** The settings /api/init answers (ad_cache_size, ad_request_timeout_pattern, location, ...). */
    public synchronized void setInit(String initJson) {
        init = initJson;
    }

    /** Adds an ad that /api/ads.json hands out, in turn with the others. */
    public synchronized void addAd(String adJson) {
        ads.add(adJson);
    }

    /** The status /api/ads.json answers with instead of its ads (500 for a failing server). */
    public synchronized void setAdsStatus(int status) {
        adsStatus = status;
    }

    /** The landing page (JSON with type and data) that /api/landing answers for an ad network. */
    public synchronized void setLandingPage(String adNetwork, String pageJson) {
        landingPages.put(adNetwork, pageJson);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests()) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(new Request(path, params));

        int status = 200;
        String type = "application/json";
        byte[] body;
        synchronized (this) {
            switch (path) {
                case "/api/init":
                    body = bytes(init);
                    break;
                case "/api/ads.json":
                    if (adsStatus != 200) {
                        status = adsStatus;
                        body = null;
                    } else if (ads.isEmpty()) {
                        status = 204;
                        body = null;
                    } else {
                        body = bytes(ads.get(nextAd++ % ads.size()));
                    }
                    break;
                case "/api/install":
                    body = bytes("{}");
                    break;
                case "/api/events":
                case "/api/stats":
                    body = new byte[0];
                    break;
                case "/api/landing":
                    String page = landingPages.get(params.get("ad_network"));
                    if (page == null) {
                        status = 404;
                        body = null;
                    } else {
                        body = bytes("{\"page\": " + page + "}");
                    }
                    break;
                default:
                    if (path.endsWith(".png")) {
                        type = "image/png";
                        body = banner;
                    } else {
                        type = "text/html";
                        body = bytes("<html><body>" + path + "</body></html>");
                    }
                    break;
            }
        }

        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bannerPng() throws IOException {
        try (InputStream png = AdServerStandIn.class.getResourceAsStream("banner.png")) {
            return png.readAllBytes();
        }
    }

    /**
     * Every https URL of the ad server's host is opened on this machine instead, for the whole JVM;
     * https URLs of other hosts keep the JVM's own handler.
     */
    private static void routeBuiltInAddressToThisMachine() throws IOException {
        final URL jvmHttps = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (HOST.equals(url.getHost())) {
                        int port = Integer.parseInt(System.getProperty(kPortProperty));
                        return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile()).openConnection();
                    }
                    return new URL(jvmHttps, url.toExternalForm()).openConnection();
                }
            });
        } catch (Error alreadyRouted) {
            // Set once for the JVM by an earlier copy of this class; it reads the port from the property above.
        }
    }
}
