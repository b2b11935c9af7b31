// Stand-in for ebus.tycg.gov.tw/ebus/graphql (桃園市公車動態 GraphQL, read by bus/data/Taoyuan/*): the six operations
// the app posts (QUERY_ROUTES, QUERY_NEAR_STATIONS, QUERY_ROUTE_FOR_MAP_CONTENT, QUERY_ESTIMATE_TIMES, QUERY_STATION,
// QUERY_PASSED_ROUTES_ESTIMATE_TIMES), answered from the app's assets Taoyuan/BusRouteTaoyuan.json and
// Taoyuan/BusStopTaoyuan.json (route xno = RouteID, station id = StopID; see BusLines), stubs/server/data/bus-timing.txt
// and the clock. While down is set it answers 503, so tests can run the app's PTX backups.
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers by operationName alone and ignores the posted query text, so every reply carries the
 * same fixed set of fields for that operation; a real GraphQL server returns only the fields the
 * query selects.
 */
public class TaoyuanStub extends Stub {

    static final String KEY = "Taoyuan";

    /** Answers 503 while set. */
    public static volatile boolean down = false;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        if (!exchange.getRequestURI().getPath().equals("/ebus/graphql")) {
            reply(exchange, 404, "Not Found");
            return;
        }
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String operation = request.get("operationName").getAsString();
        JsonObject variables = request.getAsJsonObject("variables");
        Map<String, Object> data = new LinkedHashMap<>();
        if (operation.equals("QUERY_ROUTES")) {
            List<Object> edges = new ArrayList<>();
            for (Map<String, Object> route : routes()) {
                edges.add(edge(route));
            }
            data.put("routes", connection(edges));
        }
        else if (operation.equals("QUERY_NEAR_STATIONS")) {
            JsonObject location = variables.getAsJsonObject("location");
            data.put("nearStations", connection(near(location.get("lat").getAsDouble(), location.get("lon").getAsDouble(),
                    location.get("radius").getAsDouble())));
        }
        else if (operation.equals("QUERY_ROUTE_FOR_MAP_CONTENT") || operation.equals("QUERY_ESTIMATE_TIMES")) {
            data.put("route", route(variables.get("routeId").getAsString(), operation.equals("QUERY_ESTIMATE_TIMES")));
        }
        else if (operation.equals("QUERY_STATION")) {
            data.put("station", station(variables.get("stationId").getAsString()));
        }
        else if (operation.equals("QUERY_PASSED_ROUTES_ESTIMATE_TIMES")) {
            List<Object> estimates = new ArrayList<>();
            for (JsonElement element : variables.getAsJsonArray("targets")) {
                JsonObject target = element.getAsJsonObject();
                estimates.add(edge(estimate(target.get("xno").getAsString(), target.get("stationId").getAsString(),
                        target.get("goBack").getAsInt())));
            }
            data.put("stationEstimates", connection(estimates));
        }
        else {
            reply(exchange, 400, "{\"errors\":[{\"message\":\"Unknown operation named \\\"" + operation + "\\\".\"}]}");
            return;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("data", data);
        reply(exchange, 200, gson.toJson(json));
    }

    /** A connection {"edges":[edge, ...]}. */
    private static Map<String, Object> connection(List<Object> edges) {
        Map<String, Object> connection = new LinkedHashMap<>();
        connection.put("edges", edges);
        return connection;
    }

    /** An edge {"node":node}. */
    private static Map<String, Object> edge(Object node) {
        Map<String, Object> edge = new LinkedHashMap<>();
        edge.put("node", node);
        return edge;
    }

    /** The routes of the route asset: {id, name, description "A-B"}. */
    private static List<Map<String, Object>> routes() throws IOException {
        List<Map<String, Object>> routes = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(asset(KEY + "/BusRoute" + KEY + ".json")).getAsJsonArray()) {
            JsonObject json = element.getAsJsonObject();
            Map<String, Object> route = new LinkedHashMap<>();
            route.put("id", json.get("RouteID").getAsString());
            route.put("name", json.getAsJsonObject("RouteName").get("Zh_tw").getAsString());
            route.put("description", json.get("DepartureStopNameZh").getAsString() + "-" + json.get("DestinationStopNameZh").getAsString());
            routes.add(route);
        }
        return routes;
    }

    private static Map<String, Object> routeNode(String id) throws IOException {
        for (Map<String, Object> route : routes()) {
            if (route.get("id").equals(id)) {
                return route;
            }
        }
        return null;
    }

    private static Map<String, Object> stationNode(BusLines.Stop stop) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", stop.id);
        node.put("name", stop.name);
        node.put("lat", stop.lat);
        node.put("lon", stop.lon);
        return node;
    }

    /** Stations within radius metres of a point, nearest first, each once. */
    private static List<Object> near(double lat, double lon, double radius) throws IOException {
        Map<String, BusLines.Stop> stations = new LinkedHashMap<>();
        for (BusLines.Line line : BusLines.lines(KEY)) {
            for (BusLines.Stop stop : line.stops) {
                if (!stations.containsKey(stop.id) && metres(lat, lon, stop.lat, stop.lon) <= radius) {
                    stations.put(stop.id, stop);
                }
            }
        }
        List<BusLines.Stop> sorted = new ArrayList<>(stations.values());
        sorted.sort((a, b) -> Double.compare(metres(lat, lon, a.lat, a.lon), metres(lat, lon, b.lat, b.lon)));
        List<Object> edges = new ArrayList<>();
        for (BusLines.Stop stop : sorted) {
            edges.add(edge(stationNode(stop)));
        }
        return edges;
    }

    /** A route's stations of both directions (goBack 1 go, 2 back) or their estimates; null for an unknown xno. */
    private static Map<String, Object> route(String xno, boolean estimates) throws IOException {
        Map<String, Object> route = routeNode(xno);
        if (route == null) {
            return null;
        }
        List<Object> items = new ArrayList<>();
        for (BusLines.Line line : BusLines.lines(KEY)) {
            if (!line.routeId.equals(xno)) {
                continue;
            }
            for (int index = 0; index < line.stops.size(); index++) {
                if (estimates) {
                    items.add(edge(estimateNode(line, index)));
                }
                else {
                    Map<String, Object> edge = edge(stationNode(line.stops.get(index)));
                    edge.put("goBack", line.direction + 1);
                    edge.put("orderNo", line.stops.get(index).sequence);
                    items.add(edge);
                }
            }
        }
        route.put(estimates ? "estimateTimes" : "stations", connection(items));
        return route;
    }

    /** A station with the routes stopping there, one edge per direction; null for an unknown id. */
    private static Map<String, Object> station(String id) throws IOException {
        Map<String, Object> station = null;
        List<Object> edges = new ArrayList<>();
        for (BusLines.Line line : BusLines.lines(KEY)) {
            for (BusLines.Stop stop : line.stops) {
                if (stop.id.equals(id)) {
                    if (station == null) {
                        station = stationNode(stop);
                    }
                    Map<String, Object> edge = edge(routeNode(line.routeId));
                    edge.put("goBack", line.direction + 1);
                    edges.add(edge);
                }
            }
        }
        if (station != null) {
            station.put("routes", connection(edges));
        }
        return station;
    }

    /** The estimate of a route direction at a station; a station off the route gives one with no bus. */
    private static Map<String, Object> estimate(String xno, String stationId, int goBack) throws IOException {
        for (BusLines.Line line : BusLines.lines(KEY)) {
            if (line.routeId.equals(xno) && line.direction + 1 == goBack) {
                for (int index = 0; index < line.stops.size(); index++) {
                    if (line.stops.get(index).id.equals(stationId)) {
                        return estimateNode(line, index);
                    }
                }
            }
        }
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", stationId);
        node.put("goBack", goBack);
        node.put("comeTime", "");
        node.put("isSuspended", false);
        node.put("isOperationDay", true);
        node.put("etas", new ArrayList<>());
        return node;
    }

    /**
     * The site's estimate of the index-th stop: before the first bus its time as comeTime, after the last bus
     * isSuspended, on a day without service isOperationDay false, else the coming bus in etas (minutes, plate).
     */
    private static Map<String, Object> estimateNode(BusLines.Line line, int index) {
        int eta = BusLines.eta(line, index);
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", line.stops.get(index).id);
        node.put("goBack", line.direction + 1);
        node.put("comeTime", eta == NOT_STARTED ? BusLines.clock(line, index, eta) : "");
        node.put("isSuspended", eta == LAST_PASSED);
        node.put("isOperationDay", eta != BusLines.NOT_RUNNING);
        List<Object> etas = new ArrayList<>();
        if (eta >= 0) {
            String plate = BusLines.plate(line, index, eta);
            Map<String, Object> bus = new LinkedHashMap<>();
            bus.put("busId", plate == null ? "" : plate);
            bus.put("etaTime", eta / 60);
            etas.add(bus);
        }
        node.put("etas", etas);
        return node;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
