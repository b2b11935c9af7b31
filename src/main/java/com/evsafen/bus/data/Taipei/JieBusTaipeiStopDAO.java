/*
 * Finds bus stops near a coordinate by posting it to a web query that needs a verification token,
 * which JieBusTaipeiTokenDAO supplies first. The reply is page text with a JSON array inside a
 * script call; parseNearStopList cuts that array out and builds JieBusStop objects, each with a
 * distance to the user's location. Every outcome goes to the caller's JieResponse. A failure whose
 * message contains "500" is retried once after a delay, counted in one static field that every
 * call shares.
 */
package com.evsafen.bus.data.Taipei;

import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaipeiStopDAO {

  /**
   * A "500" failure is retried once; a second one, or any other failure, reaches the caller.
   */
  private static int retryCount = 0;

  /**
   * Gets the cached verification token first, then posts the coordinates, and delivers the stop
   * list once through response. A failure whose text contains "500" restarts from the token step
   * once, after a delay.
   */
  public static void getNearStopList(final JieLocation location, final JieResponse response) {
    String url = "https://ebus.gov.taipei/Query/StopsByCoords?Length=5";
    JiePrint.print(url);
    JieBusTaipeiTokenDAO.getToken(new JieResponse() {
      public void onSuccess(Object t, JiePassObject passObject) {
        String token = t.toString();
        String url = "https://ebus.gov.taipei/Query/StopsByCoords?Length=5";
        HashMap<String, String> post = new HashMap<String, String>();
        // The token goes in the form body with the coordinates, which become strings by
        // concatenation with an empty string.
        post.put("__RequestVerificationToken", token);
        post.put("lat", location.lat + "");
        post.put("lng", location.lng + "");
        post.put("range", "500");
        post.put("X-Requested-With", "XMLHttpRequest");
        JieHttpClient.post(url, post, new JieResponse() {
          public void onSuccess(Object data, JiePassObject passObject) {
            // Any success clears the counter, so a later failure can get its own retry.
            retryCount = 0;
            try {
              ArrayList<JieBusStop> stopList = parseNearStopList(data.toString());
              response.onSuccess(stopList);
            } catch (Exception error) {
              // A parse error takes no retry and reaches the caller with the same fixed text as a
              // network failure.
              getNearStopListFailure(error.getLocalizedMessage(), response);
            }
          }

          public void onFailure(String message, JiePassObject passObject) {
            // A first 500 finds retryCount at 0 and retries; if the retried call also fails with
            // 500 it finds 1 and takes the else branch.
            if (message.contains("500") && retryCount < 1) {
              retryCount = retryCount + 1;
              JiePrint.print("錯誤500，嘗試重新連線...");
              JieDelayCall.delay(1, new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject passObject) {
                  // The retry starts over from getToken, which hands back the cached token without
                  // a new request.
                  getNearStopList(location, response);
                }
              });
            } else {
              retryCount = 0;
              getNearStopListFailure(message, response);
            }
          }
        });
      }

      public void onFailure(String message, JiePassObject passObject) {
        // A token failure goes straight to the caller with no retry.
        response.onFailure(message);
      }
    });
  }

  private static ArrayList<JieBusStop> parseNearStopList(String html) throws Exception {
    ArrayList<JieBusStop> stopList = new ArrayList<JieBusStop>();
    // Keeps only the argument of the JSON.stringify call up to the following ");", so the JSON
    // array can be parsed.
    html = JieStringTools.substringAfterFromTo(html, "var myJsonString = JSON.stringify(", ");");
    JieJSONObject mainJSONObject = new JieJSONObject(html);
    ArrayList<JieJSONObject> jsonArray = mainJSONObject.getJSONArrayList();
    for (JieJSONObject jsonObject : jsonArray) {
      JieBusStop stop = new JieBusStop();
      stop.id = jsonObject.getString("StopId");
      stop.name = jsonObject.getString("StopName");
      stop.lat = jsonObject.getDouble("StopLat");
      stop.lng = jsonObject.getDouble("StopLng");
      // Distance is measured from the shared JieLocationTools.userLocation, not from the location
      // the search was made for.
      stop.distance = JieLocationTools.getDistanceBetween(stop.lat, stop.lng, JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng);
      stopList.add(stop);
    }
    return stopList;
  }

  /**
   * Logs the detailed cause but gives the caller one fixed text, so a caller cannot tell a parse
   * error from a network error.
   */
  private static void getNearStopListFailure(String message, JieResponse response) {
    JiePrint.print("無法取得站牌資料：" + message);
    response.onFailure("無法取得站牌資料");
  }

}
