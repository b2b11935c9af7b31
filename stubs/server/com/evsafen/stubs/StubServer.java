// Stand-in for the public bus, weather and config servers the app calls: one in-process HTTP (port 80) and HTTPS
// (port 443) server on 127.0.0.1 that routes on the Host header to the stand-ins of this folder. The test JVM maps the
// servers' host names to 127.0.0.1 (stubs/server/hosts) and trusts the key store the build makes (see pom.xml).
package com.evsafen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class StubServer {

    private static final Map<String, HttpHandler> handlers = new HashMap<>();
    private static boolean started = false;
    static final String IP = System.getProperty("stubs.ip", "127.0.0.1");

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        HttpHandler router = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
                HttpHandler handler = handlers.get(host);
                try {
                    if (handler == null) {
                        Stub.reply(exchange, 404, "no stand-in for " + host);
                    }
                    else {
                        handler.handle(exchange);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Stub.reply(exchange, 500, String.valueOf(e));
                }
            }
        };
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(IP, 80), 50);
            http.createContext("/", router);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(IP, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            https.createContext("/", router);
            https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            https.start();
        }
        catch (BindException e) {
            // Already serving in this JVM (another test sandbox started it).
        }
    }

    static void register(HttpHandler handler, String ... hosts) {
        for (String host : hosts) {
            handlers.put(host, handler);
        }
    }

    static {
        // One line a stand-in: register(new XxxStub(), "host", ...);
        register(new WeatherStub(), "opendata.cwb.gov.tw");
        register(new ConfigStub(), "config.example");
        register(new TaipeiStub(), "ebus.gov.taipei");
        register(new TaiwanBusStub(), "www.taiwanbus.tw", "www.4125284.tw");
        register(new PtxStub(), "ptx.transportdata.tw");
        register(new KaohsiungStub(), "ibus.tbkc.gov.tw");
        register(new KinmenStub(), IP);
        register(new RelayStub(), "bus-relay.example", "transit-relay.example");
        register(new TaichungCityBusStub(), "citybus.taichung.gov.tw");
        register(new TaoyuanStub(), "ebus.tycg.gov.tw");
        register(new TainanStub(), "2384.tainan.gov.tw");
        register(new KeelungStub(), "ebus.klcba.gov.tw");
    }
}
