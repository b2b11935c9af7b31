// Stand-in for www.taiwanbus.tw and its mirror www.4125284.tw (公路客運 e-service, read by bus/data/InterCity/*):
// routes matching a keyword (getData.ashx type=1), routes serving two cities (type=41) and a route direction's stops
// with arrival text and plates (getRData.ashx type=4), computed from the InterCity-group assets (see BusLines),
// stubs/server/data/bus-timing.txt and the clock. A host put in down answers 503, so tests can run the app's fallbacks;
// so does a route direction put in failing.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TaiwanBusStub extends Stub {

    /** Hosts that fail (503) while listed; tests add and remove them. */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();

    /** Route directions (getRData keys, rno + 1 go / 2 back) that fail (503) while listed. */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** The asset keys the site covers: the intercity routes and the county buses. */
    static final String[] KEYS = {"InterCity", "NantouCounty", "PenghuCounty", "Hsinchu", "HsinchuCounty", "YunlinCounty",
            "HualienCounty", "YilanCounty", "TaitungCounty", "MiaoliCounty", "ChanghuaCounty", "PingtungCounty", "Chiayi",
            "ChiayiCounty"};

    private static class Route {
        String rno, srno, name, attrname;
        List<String> cities;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "").toLowerCase();
        if (down.contains(host)) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        load();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        String type = String.valueOf(query.get("type")), key = String.valueOf(query.get("key"));
        if (failing.contains(key)) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        if (path.equals("/eBUSPage/Query/ws/getData.ashx") && type.equals("1")) {
            search(exchange, key);
        }
        else if (path.equals("/eBUSPage/Query/ws/getData.ashx") && type.equals("41")) {
            // key = <from code>_,0_,<to code>_,0
            String[] f = key.split("_,");
            between(exchange, f[0], f.length > 2 ? f[2] : f[0]);
        }
        else if (path.equals("/eBUSPage/Query/ws/getRData.ashx") && type.equals("4")) {
            stops(exchange, key);
        }
        else {
            reply(exchange, 404, "Not Found");
        }
    }

    // Routes whose number or description holds the keyword
    private void search(HttpExchange exchange, String keyword) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Route route : routes.values()) {
            if (!keyword.isEmpty() && (route.srno.contains(keyword) || route.name.contains(keyword))) {
                items.add(item(route));
            }
        }
        reply(exchange, 200, gson.toJson(items));
    }

    // Routes serving both cities (a county's own routes when both codes are the same)
    private void between(HttpExchange exchange, String from, String to) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Route route : routes.values()) {
            if (route.cities.contains(from) && route.cities.contains(to)) {
                items.add(item(route));
            }
        }
        reply(exchange, 200, gson.toJson(items));
    }

    // The stops of one direction (key = rno + 1 go / 2 back) with the site's arrival text and the coming bus's plate
    private void stops(HttpExchange exchange, String key) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        BusLines.Line line = BusLines.line(key, KEYS);
        if (line != null) {
            for (int index = 0; index < line.stops.size(); index++) {
                BusLines.Stop stop = line.stops.get(index);
                int eta = BusLines.eta(line, index);
                String plate = eta == BusLines.NOT_RUNNING ? null : BusLines.plate(line, index, eta);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("sid", stop.id);
                item.put("na", stop.name);
                item.put("lat", String.valueOf(stop.lat));
                item.put("lon", String.valueOf(stop.lon));
                item.put("ptime", text(line, index, eta));
                item.put("car", plate == null ? "" : plate);
                items.add(item);
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("data", items);
        reply(exchange, 200, gson.toJson(json));
    }

    /** The site's arrival text: 進站中, 將到站, N分, HH:mm (an hour or more away, or the day's first bus), 末班駛離. */
    private static String text(BusLines.Line line, int index, int eta) {
        if (eta == BusLines.NOT_RUNNING) {
            return "未營運";
        }
        if (eta == NOT_STARTED) {
            return clock(BusLines.firstAt(line, index));
        }
        if (eta == LAST_PASSED) {
            return "末班駛離";
        }
        int minutes = eta / 60;
        if (minutes < 1) {
            return "進站中";
        }
        if (minutes <= 3) {
            return "將到站";
        }
        if (minutes < 60) {
            return minutes + "分";
        }
        Calendar now = Calendar.getInstance();
        return clock((now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) + eta) / 60);
    }

    private static String clock(int minutes) {
        minutes = Math.floorMod(minutes, 1440);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static Map<String, Object> item(Route route) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("rno", route.rno);
        item.put("srno", route.srno);
        item.put("name", route.name);
        item.put("attrname", route.attrname);
        return item;
    }

    /**
     * The routes of the stop assets, named from the route assets: BusRouteInterCity.json (route = SubRouteID less its
     * direction digit; a numeric SubRouteName also carries it) and the counties' BusRoute<key>.json in this site's form.
     */
    private synchronized void load() throws IOException {
        if (!routes.isEmpty()) {
            return;
        }
        Map<String, Route> named = new LinkedHashMap<>();
        for (String key : KEYS) {
            if (!Files.exists(Paths.get(ASSETS, key, "BusRoute" + key + ".json"))) {
                continue;
            }
            for (JsonElement element : JsonParser.parseString(asset(key + "/BusRoute" + key + ".json")).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                if (json.has("SubRoutes")) {
                    for (JsonElement subElement : json.getAsJsonArray("SubRoutes")) {
                        JsonObject sub = subElement.getAsJsonObject();
                        Route route = new Route();
                        String id = sub.get("SubRouteID").getAsString();
                        String name = sub.getAsJsonObject("SubRouteName").get("Zh_tw").getAsString();
                        route.rno = id.substring(0, id.length() - 1);
                        route.srno = name.matches("\\d+") ? name.substring(0, name.length() - 1) : name;
                        route.name = sub.get("Headsign").getAsString();
                        route.attrname = "國道客運";
                        named.put(route.rno, route);
                    }
                }
                else if (!named.containsKey(json.get("rno").getAsString())) {
                    Route route = new Route();
                    route.rno = json.get("rno").getAsString();
                    route.srno = json.get("srno").getAsString();
                    route.name = json.get("name").getAsString();
                    route.attrname = json.get("attrname").getAsString();
                    named.put(route.rno, route);
                }
            }
        }
        for (Route route : named.values()) {
            BusLines.Line line = BusLines.line(route.rno + "1", KEYS);
            if (line != null && line.timing != null) {
                route.cities = line.timing.cities;
                routes.put(route.rno, route);
            }
        }
    }
}
