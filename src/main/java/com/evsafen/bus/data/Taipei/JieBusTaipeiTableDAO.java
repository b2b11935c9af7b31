/*
 * Loads a route's stop table for both directions, then fills in live arrival status for each stop.
 * getTable serves a table from a static cache keyed by route id, or fetches the route page, parses
 * its embedded JSON into go and back stop lists and caches the result. Either way the caller gets
 * the table first, and gets it again after getTableStatus has posted with a token and merged
 * status, plate number and update time into that same object. A failure whose text contains "500"
 * is retried once after a delay, using one static counter that all three request paths share.
 */
package com.evsafen.bus.data.Taipei;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.bus.vo.JieBusTable;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaipeiTableDAO {

  /**
   * Entries are never removed here, and getTableStatus updates the cached objects in place, so
   * each entry holds the latest status that was merged.
   */
  private static HashMap<String, JieBusTable> tablesMap = new HashMap<String, JieBusTable>();
  /**
   * A "500" failure is retried once; a second one, or any other failure, reaches the caller.
   */
  private static int retryCount = 0;

  public void getTable(final JieBusRoute route, final JieResponse response) {
    final JieBusTable table = tablesMap.get(route.id);
    if (table != null) {
      // A cached table is delivered at once with its previous status and then refreshed, so the
      // caller must expect onSuccess twice.
      response.onSuccess(table);
      getTableStatus(table, response);
    } else {
      String url = "https://ebus.gov.taipei/Route/StopsOfRoute?routeid=" + route.id;
      JiePrint.print(url);
      JieHttpClient.get(url, new JieResponse() {
        public void onSuccess(Object data, JiePassObject passObject) {
          try {
            retryCount = 0;
            JieBusTable table = parseTable(route, data.toString());
            // The table is cached before the status step, so a failed status request still leaves
            // the stop lists in place for the next call.
            tablesMap.put(route.id, table);
            response.onSuccess(table);
            getTableStatus(table, response);
          } catch (Exception error) {
            getTableFailure(error.getLocalizedMessage(), response);
          }
        }
        
        public void onFailure(String message, JiePassObject passObject) {
          if (message.contains("500") && retryCount < 1) {
            retryCount = retryCount + 1;
            JiePrint.print("錯誤500，嘗試重新連線...");
            JieDelayCall.delay(1, new JieCallback() {
              @Override
              public void onComplete(Object obj, JiePassObject passObject) {
                // The retry calls getTable again, which goes back to the network because a failed
                // fetch put nothing in tablesMap.
                getTable(route, response);
              }
            });
          } else {
            retryCount = 0;
            getTableFailure(message, response);
          }
        }
      });
    }
  }

  private JieBusTable parseTable(JieBusRoute route, String html) throws Exception {
    JieBusTable table = new JieBusTable();
    // 取得 JSON
    html = JieStringTools.substringAfterFromTo(html, "var routeJsonString = JSON.stringify(", "var objArr");
    // Removes the last two characters of the cut text, which sit between the JSON object and the
    // "var objArr" marker; the parse below depends on there being exactly two.
    html = html.substring(0, html.length() - 2);
    JieJSONObject parentJSON = new JieJSONObject(html);
    // 設定路線資料
    route.departureStopName = parentJSON.getString("BeginStop");
    route.destinationStopName = parentJSON.getString("LastStop");
    // info is a one-entry JSON string whose value is the map link, with the relative
    // "../MapOverview" prefix made absolute.
    route.info = "{\"路線簡圖/時刻表\":\"" + parentJSON.getString("RouteMapUrl").replace("../MapOverview", "https://ebus.gov.taipei/MapOverview") + "\"}";
    table.route = route;
        // 去程
    if (parentJSON.contains("GoDirStops")) {
      ArrayList<JieJSONObject> goStopsJSON = parentJSON.getJSONArrayList("GoDirStops");
      // Each direction is parsed only when its key is present; direction 0 marks go stops and 1
      // marks back stops.
      table.goStopList = parseTableStopList(route, goStopsJSON, 0);
    }
    // 回程
    if (parentJSON.contains("BackDirStops")) {
      ArrayList<JieJSONObject> backStopsJSON = parentJSON.getJSONArrayList("BackDirStops");
      table.backStopList = parseTableStopList(route, backStopsJSON, 1);
    }
    return table;
  }

  private ArrayList<JieBusStop> parseTableStopList(JieBusRoute route, ArrayList<JieJSONObject> stopsJSON, int direction) throws Exception {
    ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
    for (JieJSONObject stopJSON : stopsJSON) {
      JieBusStop stop = new JieBusStop();
      stop.city = "Taipei";
      // This id is what updateTableStopStatus later compares with UniStationId in the status
      // reply.
      stop.id = stopJSON.getString("UniStopId");
      stop.name = stopJSON.getString("Name");
      stop.lat = stopJSON.getDouble("Latitude");
      stop.lng = stopJSON.getDouble("Longitude");
      stop.direction = direction;
      stop.routeId = route.id;
      stopList.add(stop);
    }
    return stopList;
  }

  private static void getTableFailure(String message, JieResponse response) {
    JiePrint.print("無法取得公車動態：" + message);
    response.onFailure("無法取得公車動態");
  }

  /**
   * Runs after every table delivery; the route id travels in the url, and the form body holds only
   * the token and the X-Requested-With field.
   */
  private void getTableStatus(final JieBusTable table, final JieResponse response) {
    final String url = "https://ebus.gov.taipei/Route/StopStatusOfRoute?routeid=" + table.route.id;
    JiePrint.print(url);
    JieBusTaipeiTokenDAO.getToken(new JieResponse() {
      public void onSuccess(Object t, JiePassObject passObject) {
        String token = t.toString();
        HashMap<String, String> post = new HashMap<String, String>();
        post.put("__RequestVerificationToken", token);
        post.put("X-Requested-With", "XMLHttpRequest");
        JieHttpClient.post(url, post, new JieResponse() {
          public void onSuccess(Object data, JiePassObject passObject) {
            retryCount = 0;
            try {
              // parseTableStatus changes table in place, so newTable is the same object the caller
              // already has and the one held in the cache.
              JieBusTable newTable = parseTableStatus(table, data.toString());
              response.onSuccess(newTable);
            } catch (Exception error) {
              getTableStatusFailure(error.getLocalizedMessage(), response);
            }
          }

          public void onFailure(String message, JiePassObject passObject) {
            if (message.contains("500") && retryCount < 1) {
              retryCount = retryCount + 1;
              JiePrint.print("錯誤500，嘗試重新連線...");
              JieDelayCall.delay(1, new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject passObject) {
                  getTableStatus(table, response);
                }
              });
            } else {
              retryCount = 0;
              getTableStatusFailure(message, response);
            }
          }
        });
      }

      public void onFailure(String message, JiePassObject passObject) {
        response.onFailure(message);
      }
    });
  }

  private JieBusTable parseTableStatus(JieBusTable table, String html) throws Exception {
    // Strips every backslash and the quotes around array brackets, so an array stored as an
    // escaped string becomes a real array; for example "[{\"ETA\":5}]" in quotes becomes
    // [{"ETA":5}].
    html = html.replaceAll("\\\\", "").replace("\"[", "[").replace("]\"", "]");
    JieJSONObject mainJSONObject = new JieJSONObject(html);
    ArrayList<JieJSONObject> jsonArray = mainJSONObject.getJSONArrayList();
    // Both directions search the same jsonArray, and matched entries are taken out of it, so each
    // status entry serves at most one stop and later stops scan fewer entries.
    for (int i = 0; i < table.goStopList.size(); i++) {
      JieBusStop stopSuccess = updateTableStopStatus(table.goStopList.get(i), jsonArray);
      table.goStopList.set(i, stopSuccess);
    }
    for (int i = 0; i < table.backStopList.size(); i++) {
      JieBusStop stopSuccess = updateTableStopStatus(table.backStopList.get(i), jsonArray);
      table.backStopList.set(i, stopSuccess);
    }
    table.updateTime = JieDateTools.getTodayString();
    return table;
  }

  private JieBusStop updateTableStopStatus(JieBusStop stop, ArrayList<JieJSONObject> jsonArray) throws Exception {
    // A stop with no matching entry keeps this status and whatever plate number it had before.
    stop.status = "未發車"; // default status
    for (int index = 0; index < jsonArray.size(); index++) {
      JieJSONObject jsonObject = jsonArray.get(index);
      String stationId = jsonObject.getString("UniStationId");
      if (stop.id.equals(stationId)) {
        if (jsonObject.contains("Vehicles")) {
          ArrayList<JieJSONObject> vehiclesArray = jsonObject.getJSONArrayList("Vehicles");
          if (vehiclesArray.size() > 0) {
            // Only the first vehicle's licence is kept.
            JieJSONObject vehiclesJSON = vehiclesArray.get(0);
            stop.plateNumber = vehiclesJSON.getString("BusLicence");
          }
        }
        int ETA = jsonObject.getInt("ETA");
        stop.status = getStatus(ETA);
        // The loop ends right after the removal, so the shifted indexes are never visited.
        jsonArray.remove(index);
        break;
      }
    }
    return stop;
  }

  public static String getStatus(int eta) {
    // This starting value is what any negative ETA returns.
    String status = "末班已過";
    if (eta >= 0) {
      // Above 60000 the ETA is read as a code, not seconds: 65532 to 65535 each have their own
      // text, for example 65534 gives "末班已過", and any other value above 60000 gives "未發車".
      if (eta > 60000) {
        if (eta == 65535) { // 65535
          status = "尚未發車";
        } else if (eta == 65534) { // 65534
          status = "末班已過";
        } else if (eta == 65533) { // 65533
          status = "交管不停";
        } else if (eta == 65532) { // 65532
          status = "未營運";
        } else { // other codes above 60000
          status = "未發車";
        }
      } else {
        // Rounded to the nearest minute, e.g. 89 s gives 1 and shows "進站中", while 150 s gives 3
        // and shows "3分".
        int minute = (int) Math.round(eta / 60.0);
        // Exactly 2 minutes, for example 120 s, gives "將進站"; the largest value in seconds, 60000,
        // rounds to 1000 and shows "1000分".
        if (minute <= 1) {
          status = "進站中";
        } else if (minute <= 2) {
          status = "將進站";
        } else {
          status = minute + "分";
        }
      }
    }
    return status;
  }

  /**
   * It logs and reports the same text as getTableFailure, so the caller sees one message for both
   * table and status failures.
   */
  private static void getTableStatusFailure(String message, JieResponse response) {
    JiePrint.print("無法取得公車動態：" + message);
    response.onFailure("無法取得公車動態");
  }

}
