// Stand-in for ebus.gov.taipei (Taipei bus e-service, read by bus/data/Taipei/*): the page carrying the anti-forgery
// token, route search, stops near a position, a route's stops and their arrival estimates, the routes through a stop
// and their estimates, and favourite batches, all computed from stubs/server/data/taipei.txt and the clock. While down
// is set it answers 500, so tests can run the app's retries.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TaipeiStub extends Stub {

    static final String DATA = "stubs/server/data/taipei.txt";

    // The server's ETA codes (seconds otherwise)
    static final int NOT_YET = 65535, LAST_GONE = 65534, TRAFFIC = 65533, NOT_RUNNING = 65532;

    /** Answers 500 while set. */
    public static volatile boolean down = false;

    private static class Stop {
        String id, name;
        double lat, lng;
    }

    private static class Route {
        String id, name, begin, last, days;
        int first, lastBus, headway, perStop;
        String[] plates;
        // stop ids per direction (0 go, 1 back); an id ending in * is skipped under traffic control
        List<List<String>> stops = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            reply(exchange, 500, "Internal Server Error");
            return;
        }
        load();
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/":
                reply(exchange, 200, "<!DOCTYPE html><html><head><title>臺北市公車動態資訊系統</title></head><body>\n"
                        + "<form id=\"queryForm\" action=\"/Query/QBusRoute\" method=\"post\">"
                        + "<input name=\"__RequestVerificationToken\" type=\"hidden\" value=\"" + token + "\" /></form>\n"
                        + "</body></html>");
                return;
            case "/Route/StopsOfRoute":
                stopsOfRoute(exchange, query(exchange).get("routeid"));
                return;
            case "/Stop/RoutesOfStop":
                routesOfStop(exchange, query(exchange).get("stopid"));
                return;
        }
        if (!path.equals("/Query/QBusRoute") && !path.equals("/Query/StopsByCoords") && !path.equals("/Route/StopStatusOfRoute")
                && !path.equals("/Stop/StopStatusOfStop") && !path.equals("/Stop/StatusOfRutStp")) {
            reply(exchange, 404, "Not Found");
            return;
        }
        Map<String, String> form = form(exchange);
        // The posts are guarded by the page's anti-forgery token; a wrong one fails on the server (500).
        if (!token.equals(form.get("__RequestVerificationToken"))) {
            reply(exchange, 500, "The required anti-forgery form field \"__RequestVerificationToken\" is not present or invalid.");
            return;
        }
        switch (path) {
            case "/Query/QBusRoute":
                queryRoutes(exchange, form.get("QueryModel.QueryString"));
                break;
            case "/Query/StopsByCoords":
                stopsByCoords(exchange, form);
                break;
            case "/Route/StopStatusOfRoute":
                stopStatusOfRoute(exchange, query(exchange).get("routeid"));
                break;
            case "/Stop/StopStatusOfStop":
                stopStatusOfStop(exchange, query(exchange).get("stopid"));
                break;
            case "/Stop/StatusOfRutStp":
                statusOfRouteStops(exchange, form.get("models"));
                break;
        }
    }

    // Routes whose name holds the query, as the site's list items
    private void queryRoutes(HttpExchange exchange, String query) throws IOException {
        StringBuilder html = new StringBuilder("<ul class=\"auto-list-pool\">\n");
        for (Route route : routes.values()) {
            if (query != null && !query.isEmpty() && route.name.toUpperCase().contains(query.toUpperCase())) {
                html.append("<li><a href=\"javascript:void(0)\" routeid=").append(route.id).append(" class=\"auto-list-link\">")
                        .append("<p class=\"auto-list-findroute-bus\">").append(route.name).append("</p>")
                        .append("<p class=\"auto-list-findroute-place\">").append(route.begin).append(" - ").append(route.last)
                        .append("</p></a></li>\n");
            }
        }
        reply(exchange, 200, html.append("</ul>").toString());
    }

    // Stops within range (metres) of lat/lng, nearest first
    private void stopsByCoords(HttpExchange exchange, Map<String, String> form) throws IOException {
        final double lat = Double.parseDouble(form.get("lat")), lng = Double.parseDouble(form.get("lng"));
        double range = form.containsKey("range") ? Double.parseDouble(form.get("range")) : 500;
        List<Stop> near = new ArrayList<>();
        for (Stop stop : stops.values()) {
            if (metres(lat, lng, stop.lat, stop.lng) <= range) {
                near.add(stop);
            }
        }
        Collections.sort(near, new Comparator<Stop>() {
            @Override
            public int compare(Stop a, Stop b) {
                return Double.compare(metres(lat, lng, a.lat, a.lng), metres(lat, lng, b.lat, b.lng));
            }
        });
        List<Map<String, Object>> items = new ArrayList<>();
        for (Stop stop : near) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("StopId", stop.id);
            item.put("StopName", stop.name);
            item.put("StopLat", stop.lat);
            item.put("StopLng", stop.lng);
            items.add(item);
        }
        reply(exchange, 200, "<script>var myJsonString = JSON.stringify(" + gson.toJson(items) + ");</script>");
    }

    // The route page: its script carries both directions' stops
    private void stopsOfRoute(HttpExchange exchange, String routeId) throws IOException {
        Route route = routes.get(routeId);
        if (route == null) {
            reply(exchange, 200, "<html><body>查無路線資料</body></html>");
            return;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("UniRouteId", route.id);
        json.put("Name", route.name);
        json.put("BeginStop", route.begin);
        json.put("LastStop", route.last);
        json.put("RouteMapUrl", "../MapOverview?routeid=" + route.id);
        String[] keys = {"GoDirStops", "BackDirStops"};
        for (int direction = 0; direction < 2; direction++) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String id : route.stops.get(direction)) {
                Stop stop = stops.get(id.replace("*", ""));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("UniStopId", stop.id);
                item.put("Name", stop.name);
                item.put("Latitude", stop.lat);
                item.put("Longitude", stop.lng);
                items.add(item);
            }
            json.put(keys[direction], items);
        }
        reply(exchange, 200, "<html><body><div id=\"map\"></div>\n<script>\nvar routeJsonString = JSON.stringify(" + gson.toJson(json)
                + ");var objArr = JSON.parse(routeJsonString);\n</script></body></html>");
    }

    // Every stop of a route with its ETA and the plate of a bus coming up to it
    private void stopStatusOfRoute(HttpExchange exchange, String routeId) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        Route route = routes.get(routeId);
        if (route != null) {
            for (int direction = 0; direction < 2; direction++) {
                for (int index = 0; index < route.stops.get(direction).size(); index++) {
                    int eta = eta(route, direction, index);
                    List<Map<String, Object>> vehicles = new ArrayList<>();
                    if (eta <= route.perStop * 60) {
                        Map<String, Object> vehicle = new LinkedHashMap<>();
                        vehicle.put("BusLicence", plate(route, direction, index, eta));
                        vehicles.add(vehicle);
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("UniRouteId", route.id);
                    item.put("UniStationId", route.stops.get(direction).get(index).replace("*", ""));
                    item.put("RouteDirect", direction);
                    item.put("ETA", eta);
                    item.put("Vehicles", vehicles);
                    items.add(item);
                }
            }
        }
        reply(exchange, 200, gson.toJson(gson.toJson(items)));
    }

    // The routes through a stop, with the direction the stop lies on
    private void routesOfStop(HttpExchange exchange, String stopId) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Route route : routes.values()) {
            for (int direction = 0; direction < 2; direction++) {
                if (indexOf(route, direction, stopId) >= 0) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("UniRouteId", route.id);
                    item.put("Name", route.name);
                    item.put("BeginStop", route.begin);
                    item.put("LastStop", route.last);
                    item.put("StopDirection", direction);
                    items.add(item);
                }
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("RoutesNumber", items);
        reply(exchange, 200, "<script>var myJsonString = JSON.stringify(" + gson.toJson(json) + ");</script>");
    }

    // Each route's ETA at a stop
    private void stopStatusOfStop(HttpExchange exchange, String stopId) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Route route : routes.values()) {
            for (int direction = 0; direction < 2; direction++) {
                int index = indexOf(route, direction, stopId);
                if (index >= 0) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("UniRouteId", route.id);
                    item.put("RouteDirect", direction);
                    item.put("ETA", eta(route, direction, index));
                    items.add(item);
                }
            }
        }
        reply(exchange, 200, gson.toJson(gson.toJson(items)));
    }

    // ETAs of a batch of route/stop pairs; pairs the data no longer has are left out
    private void statusOfRouteStops(HttpExchange exchange, String models) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(models).getAsJsonArray()) {
            JsonObject model = element.getAsJsonObject();
            Route route = routes.get(model.get("UniRouteId").getAsString());
            String stopId = model.get("UniStationId").getAsString();
            int direction = model.has("RouteDirect") ? model.get("RouteDirect").getAsInt() : 0;
            if (route == null || direction < 0 || direction > 1) {
                continue;
            }
            int index = indexOf(route, direction, stopId);
            if (index < 0) {
                direction = 1 - direction;
                index = indexOf(route, direction, stopId);
            }
            if (index >= 0) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("UniRouteId", route.id);
                item.put("UniStationId", stopId);
                item.put("RouteDirect", direction);
                item.put("ETA", eta(route, direction, index));
                items.add(item);
            }
        }
        reply(exchange, 200, gson.toJson(gson.toJson(items)));
    }

    /** Seconds until the next bus reaches the index-th stop of a direction, or one of the server's codes. */
    private int eta(Route route, int direction, int index) {
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        if (!route.days.contains(String.valueOf(day))) {
            return NOT_RUNNING;
        }
        if (route.stops.get(direction).get(index).endsWith("*")) {
            return TRAFFIC;
        }
        int seconds = secondsToNextBus(route.first, route.lastBus, route.headway, index * route.perStop);
        return seconds == NOT_STARTED ? NOT_YET : seconds == LAST_PASSED ? LAST_GONE : seconds;
    }

    /** The plate of the bus that reaches the stop in eta seconds: each departure takes the next bus of the fleet. */
    private String plate(Route route, int direction, int index, int eta) {
        Calendar now = Calendar.getInstance();
        int seconds = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND);
        double departure = (seconds + eta) / 60.0 - index * route.perStop;
        int n = (int) Math.round((departure - route.first) / route.headway);
        return route.plates[Math.floorMod(n + direction * (route.plates.length / 2), route.plates.length)];
    }

    private static int indexOf(Route route, int direction, String stopId) {
        List<String> ids = route.stops.get(direction);
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).replace("*", "").equals(stopId)) {
                return i;
            }
        }
        return -1;
    }

    static double metres(double aLat, double aLng, double bLat, double bLng) {
        double rad = Math.PI / 180, dLat = (bLat - aLat) * rad, dLng = (bLng - aLng) * rad;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(aLat * rad) * Math.cos(bLat * rad) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 12742008 * Math.asin(Math.sqrt(h));
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private synchronized void load() throws IOException {
        if (!routes.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "stop":
                    Stop stop = new Stop();
                    stop.id = f[1];
                    stop.name = f[2];
                    stop.lat = Double.parseDouble(f[3]);
                    stop.lng = Double.parseDouble(f[4]);
                    stops.put(stop.id, stop);
                    break;
                case "route":
                    Route route = new Route();
                    route.id = f[1];
                    route.name = f[2];
                    route.begin = f[3];
                    route.last = f[4];
                    route.first = minutes(f[5]);
                    route.lastBus = minutes(f[6]);
                    route.headway = Integer.parseInt(f[7]);
                    route.perStop = Integer.parseInt(f[8]);
                    route.days = f[9];
                    route.plates = f[10].split(",");
                    route.stops.add(new ArrayList<String>());
                    route.stops.add(new ArrayList<String>());
                    routes.put(route.id, route);
                    break;
                case "go":
                case "back":
                    Collections.addAll(routes.get(f[1]).stops.get(f[0].equals("go") ? 0 : 1), f[2].split(","));
                    break;
            }
        }
    }
}
