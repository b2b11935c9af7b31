/*
 * Fetches live arrival status from the Taoyuan GraphQL service, sending one request per saved
 * favorite and writing the result into that favorite's stopStatus. Each successful reply is parsed
 * by updateFavoriteStatus, and then the whole shared list is handed to the caller again, so the
 * caller gets onSuccess once per answered request with the list as updated so far. If the first
 * favorite's request fails, getFavoriteStatusFailure passes the entire list to the backup source
 * instead.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClientPayload;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaoyuanFavoriteDAO
{
  /**
   * An empty list sends no request and never calls response. Each callback updates only its own
   * favorite but reports the whole list.
   */
  public static void getFavoriteStatus(final ArrayList<JieBusFavorite> favoriteList, final JieResponse response)
  {
    for (int i = 0; i < favoriteList.size(); i++)
    {
      final JieBusFavorite favorite = favoriteList.get(i);
      JiePrint.print("http://ebus.tycg.gov.tw/ebus/graphql favorite.routeId = " + favorite.routeId);
      HashMap<String, String> headers = new HashMap<>();
      headers.put("content-type", "application/json");
      // routeId is spliced in unquoted because the query declares it Int!, so it must be numeric
      // text for the body to carry a valid integer variable.
      String payload = "{\"operationName\":\"QUERY_ESTIMATE_TIMES\",\"variables\":{\"lang\":\"zh\",\"routeId\":" + favorite.routeId + "}," + "\"query\":\"query QUERY_ESTIMATE_TIMES($routeId: Int!, $lang: String!) {\\n  route(xno: $routeId, lang: $lang) {\\n    id\\n    departure\\n    destination\\n    buses {\\n      ...busesInEstimateTimeFragment\\n      __typename\\n    }\\n    estimateTimes {\\n      ...estimateTimesFragment\\n      __typename\\n    }\\n    stations {\\n      ...routeStationsFragment\\n      __typename\\n    }\\n    __typename\\n  }\\n}\\n\\nfragment busesInEstimateTimeFragment on RouteBusConnection {\\n  edges {\\n    node {\\n      id\\n      type\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\\nfragment routeStationsFragment on RouteStationConnection {\\n  edges {\\n    node {\\n      id\\n      name\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\\nfragment estimateTimesFragment on EstimateTimeConnection {\\n  edges {\\n    node {\\n      id\\n      goBack\\n      comeTime\\n      isSuspended\\n      isConstruction\\n      isEvent\\n      isOperationDay\\n      etas {\\n        busId\\n        etaTime\\n        isLast\\n        __typename\\n      }\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\"" + "}";
      JieHttpClientPayload.renewClient();
      // Captured so the callbacks can tell whether they belong to the first favorite, the only one
      // allowed to trigger the fallback.
      final int index = i;
      JieHttpClientPayload.post("http://ebus.tycg.gov.tw/ebus/graphql", headers, payload, new JieResponse()
      {
        public void onSuccess(final Object obj, final JiePassObject passObject)
        {
          try
          {
            JieBusTaoyuanFavoriteDAO.updateFavoriteStatus(favorite, obj.toString());
            // Runs after every successful reply, so with three favorites the caller can receive
            // the same list up to three times.
            response.onSuccess(favoriteList);
          }
          catch (Exception e)
          {
            // Only the first request falls back to the backup source, so it runs once
            if (index == 0)
            {
              JieBusTaoyuanFavoriteDAO.getFavoriteStatusFailure(e.getLocalizedMessage(), favoriteList, response);
            }
          }
        }

        public void onFailure(final String errorMessage, final JiePassObject passObject)
        {
          if (index == 0)
          {
            JieBusTaoyuanFavoriteDAO.getFavoriteStatusFailure(errorMessage, favoriteList, response);
          }
        }
      }, 3000);
    }
  }

  /**
   * Walks data.route.estimateTimes.edges looking for the node that matches both the favorite's
   * stop id and its direction. A missing level throws, and the caller handles that like a failed
   * request.
   */
  private static void updateFavoriteStatus(final JieBusFavorite favorite, final String data) throws Exception
  {
    JieJSONObject jsonObject = new JieJSONObject(data);
    jsonObject = jsonObject.getObject("data");
    jsonObject = jsonObject.getObject("route");
    jsonObject = jsonObject.getObject("estimateTimes");
    ArrayList<JieJSONObject> edges = jsonObject.getJSONArrayList("edges");
    for (JieJSONObject edge : edges)
    {
      JieJSONObject node = edge.getObject("node");
      // goBack is 1-based, stopDirection is 0-based
      if ((favorite.stopDirection + 1 == node.getInt("goBack")) && (favorite.stopId.equals(node.getString("id"))))
      {
        // Later checks override earlier ones: comeTime replaces this default, suspension replaces
        // comeTime, a non-operating day replaces both, and a first eta carrying etaTime replaces
        // everything, formatted by JieBusTaoyuanTableDAO.getStatus.
        favorite.stopStatus = "未發車";
        String comeTime = node.getString("comeTime");
        if (!comeTime.equals("")) {
          favorite.stopStatus = comeTime;
        }
        if (node.getBoolean("isSuspended")) {
          favorite.stopStatus = "末班已過";
        }
        if (!node.getBoolean("isOperationDay")) {
          favorite.stopStatus = "未營運";
        }
        ArrayList<JieJSONObject> etas = node.getJSONArrayList("etas");
        if (etas.size() > 0)
        {
          JieJSONObject etasItem = etas.get(0);
          if (etasItem.contains("etaTime")) {
            favorite.stopStatus = JieBusTaoyuanTableDAO.getStatus(etasItem.getInt("etaTime"));
          }
        }
        // Only the first matching node is used.
        break;
      }
    }
    // Stop not found in the route any more
    if (favorite.stopStatus.equals("載入中")) {
      favorite.stopStatus = "路線已更新\n請移除重加";
    }
  }

  /**
   * Logs the reason and reruns the whole list through the PTX-backed backup with the same
   * response.
   */
  private static void getFavoriteStatusFailure(String errorMessage, final ArrayList<JieBusFavorite> favoriteList, final JieResponse response)
  {
    JiePrint.print("無法取得公車動態：" + errorMessage);
    JiePrint.print("無法取得公車路線，使用備用站。");
    JieBusTaoyuanBackupFavoriteDAO.getFavoriteStatus(favoriteList, response);
  }
}
