/*
 * Fetches and caches the verification token that the other Taipei requests send as
 * __RequestVerificationToken. The first call gets the site's home page with a desktop browser
 * User-Agent and cuts the token out of a hidden form field. Later calls return the cached value
 * without a request.
 */
package com.evsafen.bus.data.Taipei;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.HashMap;

public class JieBusTaipeiTokenDAO {

  private static String token = "";

  public static void getToken(final JieResponse response) {
    // An empty string means no token yet; only a successful fetch sets it, so after a failure the
    // next call tries again.
    if (token.equals("")) {
      String uaString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36";
      HashMap<String, String> header = new HashMap<String, String>();
      header.put("User-Agent", uaString);
      String url = "https://ebus.gov.taipei";
      JieHttpClient.get(url, header, new JieResponse() {
        public void onSuccess(Object html, JiePassObject passObject) {
          try {
            // Takes the value attribute that follows the hidden field's name, up to the next
            // double quote, and stores it before delivering it.
            token = JieStringTools.substringAfterFromTo(html.toString(), "__RequestVerificationToken\" type=\"hidden\" value=\"", "\"");
            JiePrint.print("token = " + token);
            response.onSuccess(token);
          } catch (Exception error) {
            getTokenFailure(error.getLocalizedMessage(), response);
          }
        }

        public void onFailure(String message, JiePassObject passObject) {
          getTokenFailure(message, response);
        }
      });
    } else {
      response.onSuccess(token);
    }
  }

  /**
   * The caller gets a fixed text while the log keeps the cause.
   */
  private static void getTokenFailure(String message, JieResponse response) {
    JiePrint.print("無法取得連線：" + message);
    response.onFailure("無法取得連線");
  }

}
