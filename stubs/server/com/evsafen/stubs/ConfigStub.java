// Stand-in for the remote config server of the string resource configURL (http://config.example/bus/config): a
// text holding <config>{versions, messages, menus}</config> and <global-config-v3>{menus}</global-config-v3>, built
// from data/config.txt. Tests set the version numbers and switches through the static fields below (reset() rereads
// the file).
package com.evsafen.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigStub extends Stub {

    public static int version;
    public static int versionHW;
    public static int forceUpdateVersion;
    /** Set by tests: plain http requests are sent on to https with a 302, as a server that moved there does. */
    public static boolean httpsOnly;
    /** Set by tests: the config comes without its <config> tags. */
    public static boolean unwrapped;

    static {
        reset();
    }

    /** Sets the version numbers back to those of data/config.txt and turns the switches off. */
    public static void reset() {
        httpsOnly = false;
        unwrapped = false;
        try {
            for (String line : data("config.txt")) {
                String[] pair = line.split("\\s+", 2);
                if (pair[0].equals("version")) {
                    version = Integer.parseInt(pair[1]);
                }
                else if (pair[0].equals("versionHW")) {
                    versionHW = Integer.parseInt(pair[1]);
                }
                else if (pair[0].equals("forceUpdateVersion")) {
                    forceUpdateVersion = Integer.parseInt(pair[1]);
                }
            }
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/bus/config")) {
            reply(exchange, 404, "Not Found");
            return;
        }
        if (httpsOnly && !(exchange instanceof HttpsExchange)) {
            exchange.getResponseHeaders().set("Location", "https://config.example" + exchange.getRequestURI());
            reply(exchange, 302, "");
            return;
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("forceUpdateVersion", forceUpdateVersion);
        config.put("version", version);
        config.put("versionHW", versionHW);
        List<Object> messages = new ArrayList<>();
        List<Object> menus = new ArrayList<>();
        List<Object> globalMenus = new ArrayList<>();
        List<String> lines = data("config.txt");
        for (String line : lines) {
            String[] pair = line.split("\\s+", 2);
            String[] f = pair.length > 1 ? fields(pair[1]) : new String[0];
            if (pair[0].equals("packageName")) {
                config.put("packageName", pair[1]);
            }
            else if (pair[0].equals("message")) {
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("title", f[1]);
                message.put("data", f[2]);
                message.put("time", f[0]);
                messages.add(message);
            }
            else if (pair[0].equals("menu")) {
                menus.add(menu(f, lines));
            }
            else if (pair[0].equals("global-menu")) {
                globalMenus.add(menu(f, lines));
            }
        }
        config.put("message", messages);
        config.put("menu", menus);
        Map<String, Object> global = new LinkedHashMap<>();
        global.put("menu", globalMenus);
        Gson gson = new Gson();
        reply(exchange, 200, unwrapped ? gson.toJson(config) : "<config>" + gson.toJson(config) + "</config>\n"
                + "<global-config-v3>" + gson.toJson(global) + "</global-config-v3>\n");
    }

    static String[] fields(String text) {
        String[] f = text.split("\\|", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f;
    }

    /** A menu of the fields type, title, desc, data, iconURL, iconSource, iconColor, value, valueColor [, isAd]. */
    static Map<String, Object> menu(String[] f, List<String> lines) {
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("type", f[0]);
        menu.put("title", f[1]);
        menu.put("desc", f[2]);
        if (f[0].equals("menu")) {
            // A sub-menu's data is the list of its group's items.
            List<Object> items = new ArrayList<>();
            for (String line : lines) {
                String[] pair = line.split("\\s+", 2);
                if (pair[0].equals("item")) {
                    String[] item = fields(pair[1]);
                    if (item[0].equals(f[3])) {
                        String[] rest = new String[item.length - 1];
                        System.arraycopy(item, 1, rest, 0, rest.length);
                        items.add(menu(rest, lines));
                    }
                }
            }
            menu.put("data", items);
        }
        else {
            menu.put("data", f[3]);
        }
        menu.put("iconURL", f[4]);
        menu.put("iconSource", f[5]);
        menu.put("iconColor", f[6]);
        menu.put("value", f[7]);
        menu.put("valueColor", f[8]);
        if (f.length > 9 && !f[9].isEmpty()) {
            menu.put("isAd", Boolean.parseBoolean(f[9]));
        }
        return menu;
    }
}
