/*
 * Loads the routes that pass a stop from the Taoyuan GraphQL service, in two rounds. getPassList
 * asks for the station's routes, parsePassList turns them into passes using routes already known
 * to JieBusRouteDAO, and the caller gets that list at once. getPassStatus then sends one batched
 * estimate query covering all passes, parsePassListStatus copies the answers back by position, and
 * the caller receives the list again, ordered by JieBusPassDAO.orderPassList. A failure in the
 * first round switches to the backup source, while a failure in the second only reports onFailure
 * after the plain list was delivered.
 */
package com.evsafen.bus.data.Taoyuan;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClientPayload;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaoyuanPassDAO
{
  /**
   * stop.id is inserted unquoted as the Int! stationId variable, so it must be numeric text.
   */
  public static void getPassList(final JieBusStop stop, final JieResponse response)
  {
    JiePrint.print("http://ebus.tycg.gov.tw/ebus/graphql stop.id = " + stop.id);
    HashMap<String, String> headers = new HashMap<>();
    headers.put("content-type", "application/json");
    String payload = "{\"operationName\":\"QUERY_STATION\",\"variables\":{\"lang\":\"zh\",\"stationId\":" + stop.id + "}," + "\"query\":\"query QUERY_STATION($lang: String!, $stationId: Int!) {\\n  station(lang: $lang, id: $stationId) {\\n    id\\n    name\\n    lat\\n    lon\\n    routes {\\n      edges {\\n        goBack\\n        node {\\n          id\\n          name\\n          departure\\n          destination\\n          __typename\\n        }\\n        __typename\\n      }\\n      __typename\\n    }\\n    __typename\\n  }\\n}\\n\"" + "}";
    JieHttpClientPayload.renewClient();
    JieHttpClientPayload.post("http://ebus.tycg.gov.tw/ebus/graphql", headers, payload, new JieResponse()
    {
      public void onSuccess(final Object obj, final JiePassObject passObject)
      {
        try
        {
          ArrayList<JieBusPass> passList = JieBusTaoyuanPassDAO.parsePassList(obj.toString());
          // Deliver the list first, then again with arrival status
          response.onSuccess(passList);
          JieBusTaoyuanPassDAO.getPassStatus(stop, passList, response);
        }
        catch (Exception e)
        {
          // Any parse error, including a missing data or station object, switches to the backup
          // pass list, and the status round is never sent.
          JieBusTaoyuanPassDAO.getPassListFailure(e.getLocalizedMessage(), stop, response);
        }
      }

      public void onFailure(final String errorMessage, final JiePassObject passObject)
      {
        JieBusTaoyuanPassDAO.getPassListFailure(errorMessage, stop, response);
      }
    }, 3000);
  }

  /**
   * Reads data.station.routes.edges. goBack sits on the edge, not on the node.
   */
  private static ArrayList<JieBusPass> parsePassList(String data)
    throws Exception
  {
    ArrayList<JieBusPass> passList = new ArrayList<>();
    JieJSONObject jsonObject = new JieJSONObject(data);
    jsonObject = jsonObject.getObject("data");
    jsonObject = jsonObject.getObject("station");
    jsonObject = jsonObject.getObject("routes");

    ArrayList<JieJSONObject> edges = jsonObject.getJSONArrayList("edges");
    for (JieJSONObject edge : edges)
    {
      JieJSONObject node = edge.getObject("node");

      JieBusPass pass = new JieBusPass();
      // A route not found among the already loaded routes is dropped, so the result can be shorter
      // than the edge array.
      pass.route = JieBusRouteDAO.getRouteById(node.getString("id"));
      if (pass.route != null)
      {
        // goBack 1 maps to direction 0 and 2 maps to direction 1. Any other value leaves
        // stopDirection as the new JieBusPass set it.
        int goBack = edge.getInt("goBack");
        if (goBack == 1) {
          pass.stopDirection = 0;
        } else if (goBack == 2) {
          pass.stopDirection = 1;
        }
        passList.add(pass);
      }
    }
    return passList;
  }

  private static void getPassListFailure(String errorMessage, final JieBusStop stop, final JieResponse response)
  {
    JiePrint.print("無法取得路線資料：" + errorMessage);
    JiePrint.print("無法取得路線資料，使用備用站。");
    JieBusTaoyuanBackupPassDAO.getPassList(stop, response);
  }

  /**
   * Builds one target per pass in list order, which parsePassListStatus relies on when it matches
   * answers by index. For example, stop 5 with route 101 in direction 0 and route 202 in direction
   * 1 gives {"xno":101,"stationId":5,"goBack":1},{"xno":202,"stationId":5,"goBack":2}.
   */
  private static void getPassStatus(final JieBusStop stop, final ArrayList<JieBusPass> passList, final JieResponse response)
  {
    String targets = "";
    for (JieBusPass pass : passList)
    {
      int goBack = pass.stopDirection + 1;
      targets = targets + "{\"xno\":" + pass.route.id + ",\"stationId\":" + stop.id + "," + "\"goBack\":" + goBack + "},";
    }
    // Drop the trailing comma
    if (targets.contains(",")) {
      targets = targets.substring(0, targets.length() - 1);
    }
    JiePrint.print("http://ebus.tycg.gov.tw/ebus/graphql targets = " + targets);

    HashMap<String, String> headers = new HashMap<>();
    headers.put("content-type", "application/json");
    String payload = "{\"operationName\":\"QUERY_PASSED_ROUTES_ESTIMATE_TIMES\",\"variables\":{\"lang\":\"zh\",\"targets\":[" + targets + "]}," + "\"query\":\"query QUERY_PASSED_ROUTES_ESTIMATE_TIMES($targets: [EstimateStationInput!]!) {\\n  stationEstimates(targets: $targets) {\\n    ...estimateTimesFragment\\n    __typename\\n  }\\n}\\n\\nfragment estimateTimesFragment on EstimateTimeConnection {\\n  edges {\\n    node {\\n      id\\n      goBack\\n      comeTime\\n      isSuspended\\n      isConstruction\\n      isEvent\\n      isOperationDay\\n      etas {\\n        etaTime\\n        isLast\\n        __typename\\n      }\\n      __typename\\n    }\\n    __typename\\n  }\\n  __typename\\n}\\n\"" + "}";
    JieHttpClientPayload.renewClient();
    JieHttpClientPayload.post("http://ebus.tycg.gov.tw/ebus/graphql", headers, payload, new JieResponse()
    {
      public void onSuccess(final Object obj, final JiePassObject passObject)
      {
        try
        {
          // The same passList object is updated in place and then ordered for the second delivery.
          ArrayList<JieBusPass> newPassList = JieBusTaoyuanPassDAO.parsePassListStatus(passList, obj.toString());
          response.onSuccess(JieBusPassDAO.orderPassList(newPassList));
        }
        catch (Exception e)
        {
          JieBusTaoyuanPassDAO.getPassListStatusFailure(e.getLocalizedMessage(), response);
        }
      }

      public void onFailure(final String errorMessage, final JiePassObject passObject)
      {
        JieBusTaoyuanPassDAO.getPassListStatusFailure(errorMessage, response);
      }
    }, 3000);
  }

  /**
   * Walks data.stationEstimates.edges. When the counts differ, no pass is updated and the list is
   * returned unchanged.
   */
  private static ArrayList<JieBusPass> parsePassListStatus(ArrayList<JieBusPass> passList, String data)
    throws Exception
  {
    JieJSONObject jsonObject = new JieJSONObject(data);
    jsonObject = jsonObject.getObject("data");
    jsonObject = jsonObject.getObject("stationEstimates");
    ArrayList<JieJSONObject> stationEstimatesList = jsonObject.getJSONArrayList("edges");
    // Estimates come back in the order of the requested targets
    if (passList.size() == stationEstimatesList.size()) {
      for (int i = 0; i < passList.size(); i++) {
        passList.set(i, updatePassStopStatus(passList.get(i), stationEstimatesList.get(i)));
      }
    }
    return passList;
  }

  /**
   * Uses the same precedence as favorites: the default first, then comeTime, then suspension, then
   * a non-operating day, with the first eta's etaTime overriding all of them through
   * JieBusTaoyuanTableDAO.getStatus.
   */
  private static JieBusPass updatePassStopStatus(JieBusPass pass, JieJSONObject stationEstimates)
    throws Exception
  {
    JieJSONObject node = stationEstimates.getObject("node");

    pass.stopStatus = "未發車";
    String comeTime = node.getString("comeTime");
    if (!comeTime.equals("")) {
      pass.stopStatus = comeTime;
    }
    if (node.getBoolean("isSuspended")) {
      pass.stopStatus = "末班已過";
    }
    if (!node.getBoolean("isOperationDay")) {
      pass.stopStatus = "未營運";
    }
    ArrayList<JieJSONObject> etas = node.getJSONArrayList("etas");
    if (etas.size() > 0)
    {
      JieJSONObject etasItem = etas.get(0);
      if (etasItem.contains("etaTime")) {
        pass.stopStatus = JieBusTaoyuanTableDAO.getStatus(etasItem.getInt("etaTime"));
      }
    }
    return pass;
  }

  /**
   * No backup is tried here. The caller already holds the list without status and now receives a
   * failure message.
   */
  private static void getPassListStatusFailure(String errorMessage, JieResponse response)
  {
    JiePrint.print("無法取得路線資料：" + errorMessage);
    response.onFailure("無法取得路線資料");
  }
}
