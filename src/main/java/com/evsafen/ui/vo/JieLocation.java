package com.evsafen.ui.vo;

/**
 * 位置實體類別. Fields are public and read by reflection too.
 */
public class JieLocation {
    public String name = "", // 位置名稱
            city = ""; // 所在縣市，例如 "臺北市"
    public double lat = 0, // 緯度
            lng = 0; // 經度
    /**
     * Map marker look; 0 leaves the map's default icon or colour.
     */
    public int iconResource = 0, // 標記圖示
            color = 0; // 標記底色

    public JieLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public JieLocation(String name, double lat, double lng) {
        this(lat, lng);
        this.name = name;
    }

    public JieLocation(String name, String city, double lat, double lng) {
        this(name, lat, lng);
        this.city = city;
    }
}
