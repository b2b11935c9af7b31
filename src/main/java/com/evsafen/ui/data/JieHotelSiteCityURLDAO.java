/*
 * Maps a hotel site and a city name to a city-specific link, using a JSON array read from the
 * app's assets. The asset is read once, in the constructor of the static shared instance, so each
 * lookup only scans the list in memory.
 */
package com.evsafen.ui.data;

import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.vo.JieHotelSite;

import java.util.ArrayList;

public class JieHotelSiteCityURLDAO {

    private static JieHotelSiteCityURLDAO sharedInstance = new JieHotelSiteCityURLDAO();

    private ArrayList<JieJSONObject> hotelSiteCityURLObjectList = new ArrayList<>();

    public JieHotelSiteCityURLDAO() {
        hotelSiteCityURLObjectList = new JieJSONObject(JieIOTools.readAssets("HotelSiteCityURLData.json")).getJSONArrayList();
    }

    public static String getHotelSiteCityURL(JieHotelSite hotelSite, String city) {

        // hotelSite.url is the fallback, returned when no city matches or the site type is not 0,
        // 1 or 2.
        String hotelSiteCityURL = hotelSite.url;

        // 台 -> 臺、去除“市”、“縣”
        city = city.replaceAll("台", "臺")
                .replace("市", "")
                .replace("縣", "");

        // The city was normalized above, so 台北市 becomes 臺北, and is compared exactly; the first
        // matching entry ends the search.
        for (JieJSONObject json : sharedInstance.hotelSiteCityURLObjectList) {
            if (json.getString("city").equals(city)) {
                switch (hotelSite.type) {
                    case 0: // hotelscombined
                        hotelSiteCityURL = json.getString("hotelscombined");
                        break;
                    case 1: // agoda
                        hotelSiteCityURL = json.getString("agoda");
                        break;
                    case 2: // booking
                        hotelSiteCityURL = json.getString("booking");
                        break;
                }
                break;
            }
        }

        return hotelSiteCityURL;
    }
}
