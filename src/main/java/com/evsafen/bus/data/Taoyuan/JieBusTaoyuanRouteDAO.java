/*
 * Downloads the Taoyuan route catalogue from the GraphQL service and turns each entry into a
 * JieBusRoute with city, id, name and description. The description is normalized and split to
 * derive the departure and destination stop names. info receives a small JSON object holding a
 * route map link and a timetable link, both built from the route id. Request failures and parse
 * errors both go to getRouteListFailure, which switches to the PTX-backed backup route list.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClientPayload;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaoyuanRouteDAO
{
  public static void getRouteList(final JieResponse response)
  {
    JiePrint.print("http://ebus.tycg.gov.tw/ebus/graphql");
    HashMap<String, String> headers = new HashMap<>();
    headers.put("content-type", "application/json");
    String payload = "{\"operationName\":\"QUERY_ROUTES\",\"variables\":{\"lang\":\"zh\"}," + "\"query\":\"query QUERY_ROUTES($lang: String!) {\\n  routes(lang: $lang) {\\n    edges {\\n      node {\\n        id\\n        seq\\n        name\\n        opType\\n        description\\n        __typename\\n      }\\n      __typename\\n    }\\n    __typename\\n  }\\n}\\n" + "\"" + "}";
    JieHttpClientPayload.renewClient();
    JieHttpClientPayload.post("http://ebus.tycg.gov.tw/ebus/graphql", headers, payload, new JieResponse()
    {
      public void onSuccess(final Object obj, final JiePassObject passObject)
      {
        try
        {
          ArrayList<JieBusRoute> routeList = JieBusTaoyuanRouteDAO.parseRouteList(obj.toString());
          response.onSuccess(routeList);
        }
        catch (Exception e)
        {
          JieBusTaoyuanRouteDAO.getRouteListFailure(e.getLocalizedMessage(), response);
        }
      }

      public void onFailure(final String errorMessage, final JiePassObject passObject)
      {
        JieBusTaoyuanRouteDAO.getRouteListFailure(errorMessage, response);
      }
    }, 3000);
  }

  /**
   * Reads data.routes.edges. A missing level throws, which sends the whole request to the backup.
   */
  private static ArrayList<JieBusRoute> parseRouteList(String data)
    throws Exception
  {
    ArrayList<JieBusRoute> routeList = new ArrayList<>();
    JieJSONObject jsonObject = new JieJSONObject(data);
    jsonObject = jsonObject.getObject("data");
    jsonObject = jsonObject.getObject("routes");

    ArrayList<JieJSONObject> edges = jsonObject.getJSONArrayList("edges");
    for (JieJSONObject edge : edges)
    {
      JieJSONObject node = edge.getObject("node");

      JieBusRoute route = new JieBusRoute();
      route.city = "Taoyuan";
      route.id = node.getString("id");
      route.name = node.getString("name");
      // desc is later rewritten in place by the normalization, so the stored description has its
      // spaces removed and its dashes unified.
      route.desc = node.getString("description");

      route = getRouteDepartureAndDestinationStopName(route);
      String timeTableURL = "http://ebus.tycg.gov.tw/tybus/GetTimeTable1.php?useXno=1&route=" + route.id;
      String routeMapURL = "http://ebus.tycg.gov.tw/cms/api/route/" + route.id + "/map/latest";
      // The keys are the two display labels, and the values are links that embed route.id
      // directly.
      route.info = "{\"路線簡圖\":\"" + routeMapURL + "\",\"時刻表\":\"" + timeTableURL + "\"}";
      routeList.add(route);
    }
    return routeList;
  }

  /**
   * Example: a description A－B→C becomes A-B-C, giving departure A and destination C, and the
   * middle pieces are ignored. String.split drops trailing empty pieces, so A- yields A for both
   * names, while -B yields an empty departure. Without any dash, both names stay as JieBusRoute
   * set them.
   */
  private static JieBusRoute getRouteDepartureAndDestinationStopName(JieBusRoute route)
  {
    // Normalize the various dash and arrow characters before splitting
    route.desc = route.desc.replace(" ", "");
    route.desc = route.desc.replace("－", "-");
    route.desc = route.desc.replace("-", "-");
    route.desc = route.desc.replace("—", "-");
    route.desc = route.desc.replace("─", "-");
    route.desc = route.desc.replace("–", "-");
    route.desc = route.desc.replace("→", "-");
    if (route.desc.contains("-"))
    {
      String[] stops = route.desc.split("-");
      route.destinationStopName = removeRouteDescTags(stops[stops.length - 1]);
      route.departureStopName = removeRouteDescTags(stops[0]);
    }
    return route;
  }

  /**
   * Cuts the name at each opening bracket it contains, checking ASCII round, full-width round,
   * ASCII square and full-width square in that order through JieStringTools.substringTo. It then
   * deletes any leftover ASCII closing brackets; full-width closing brackets are left in place.
   */
  private static String removeRouteDescTags(String stopName) {
    if (stopName.contains("(")) {
      stopName = JieStringTools.substringTo(stopName, "(");
    }
    if (stopName.contains("（")) {
      stopName = JieStringTools.substringTo(stopName, "（");
    }
    if (stopName.contains("[")) {
      stopName = JieStringTools.substringTo(stopName, "[");
    }
    if (stopName.contains("［")) {
      stopName = JieStringTools.substringTo(stopName, "［");
    }
    stopName = stopName.replace(")", "");
    stopName = stopName.replace("]", "");
    return stopName;
  }

  /**
   * Logs the reason and hands the same response to the PTX-backed backup route list.
   */
  public static void getRouteListFailure(String errorMessage, final JieResponse response)
  {
    JiePrint.print("無法取得路線資料：" + errorMessage);
    JiePrint.print("無法取得路線資料，使用備用站。");
    JieBusTaoyuanBackupRouteDAO.getRouteList(response);
  }
}
