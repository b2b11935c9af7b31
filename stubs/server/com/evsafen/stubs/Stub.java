// Shared plumbing of the stand-in servers (see StubServer): request parameters, replies, the app's assets and
// the clock-based arrival estimate every stand-in computes its answers from.
package com.evsafen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class Stub implements HttpHandler {

    static final String ASSETS = System.getProperty("stubs.assets", "src/main/assets");

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parse(body(exchange));
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    static String asset(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(ASSETS, name)), StandardCharsets.UTF_8);
    }

    static final String DATA = System.getProperty("stubs.data", "stubs/server/data");

    /** Lines of a data file of stubs/server/data, without blank lines and "#" comments. */
    static java.util.List<String> data(String name) throws IOException {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA, name), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Minutes since midnight now. */
    static int nowMinutes() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * Seconds until the next bus reaches a stop that lies travelMinutes after the first stop, for buses leaving the
     * first stop every headway minutes from first to last (minutes since midnight); NOT_STARTED before the first bus,
     * LAST_PASSED after the last.
     */
    static int secondsToNextBus(int first, int last, int headway, int travelMinutes) {
        Calendar now = Calendar.getInstance();
        int seconds = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND);
        int atStop = seconds - travelMinutes * 60;
        if (atStop < first * 60 - headway * 60) {
            return NOT_STARTED;
        }
        for (int departure = first; departure <= last; departure += headway) {
            if (departure * 60 >= atStop) {
                return departure * 60 - atStop;
            }
        }
        return LAST_PASSED;
    }

    static final int NOT_STARTED = -1;
    static final int LAST_PASSED = -2;
}
