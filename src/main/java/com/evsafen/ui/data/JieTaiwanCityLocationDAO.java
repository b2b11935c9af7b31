package com.evsafen.ui.data;

import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

/**
 * The 22 cities and counties of Taiwan, each at the location of its government seat. Names use
 * the 臺 spelling, as the weather feed and JieBusCityDAO do.
 */
public class JieTaiwanCityLocationDAO {

    private static ArrayList<JieLocation> cityLocationList = new ArrayList<>();

    static {
        addCity("基隆市", 25.1316, 121.7444);
        addCity("臺北市", 25.0375, 121.5637);
        addCity("新北市", 25.0124, 121.4657);
        addCity("宜蘭縣", 24.7303, 121.7632);
        addCity("桃園市", 24.9930, 121.3010);
        addCity("新竹市", 24.8066, 120.9688);
        addCity("新竹縣", 24.8270, 121.0129);
        addCity("苗栗縣", 24.5647, 120.8205);
        addCity("臺中市", 24.1618, 120.6469);
        addCity("彰化縣", 24.0757, 120.5446);
        addCity("南投縣", 23.9029, 120.6906);
        addCity("雲林縣", 23.6990, 120.5265);
        addCity("嘉義市", 23.4817, 120.4537);
        addCity("嘉義縣", 23.4589, 120.2933);
        addCity("臺南市", 22.9927, 120.1851);
        addCity("高雄市", 22.6208, 120.3121);
        addCity("屏東縣", 22.6830, 120.4881);
        addCity("花蓮縣", 23.9919, 121.6013);
        addCity("臺東縣", 22.7557, 121.1505);
        addCity("澎湖縣", 23.5653, 119.5864);
        addCity("金門縣", 24.4370, 118.3188);
        addCity("連江縣", 26.1578, 119.9513);
    }

    private static void addCity(String city, double lat, double lng) {
        cityLocationList.add(new JieLocation(city, city, lat, lng));
    }

    private static JieLocation copy(JieLocation location) {
        return new JieLocation(location.name, location.city, location.lat, location.lng);
    }

    /**
     * Returns a new copy, since callers change the result in place (userLocation). Null when the
     * name is not one of the 22, e.g. "台北市" with 台.
     */
    public static JieLocation getTaiwanCityLocationByName(String name) {
        for (JieLocation location : cityLocationList) {
            if (location.name.equals(name)) {
                return copy(location);
            }
        }
        return null;
    }

    /**
     * The city or county whose seat is closest to location; never null, even far outside Taiwan.
     */
    public static JieLocation getNearestTaiwanCityLocation(JieLocation location) {
        JieLocation nearestLocation = cityLocationList.get(0);
        double nearestDistance = Double.MAX_VALUE;
        for (JieLocation cityLocation : cityLocationList) {
            double distance = JieLocationTools.getDistanceBetween(location.lat, location.lng, cityLocation.lat, cityLocation.lng);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestLocation = cityLocation;
            }
        }
        return copy(nearestLocation);
    }
}
