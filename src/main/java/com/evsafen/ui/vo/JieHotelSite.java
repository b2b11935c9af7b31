/*
 * Describes one hotel booking site picked by type, with its name and home page, and finds a city's
 * booking address for a location.
 */
package com.evsafen.ui.vo;

import com.evsafen.ui.data.JieHotelSiteCityURLDAO;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;

/**
 * 訂房網站實體類別. type 0 is HotelsCombined, 1 Agoda, 2 Booking.com.
 */
public class JieHotelSite {
    public int type = 0; // 網站類型
    public String name = "", // 網站名稱
            url = ""; // 網站首頁，城市查無網址時使用

    public JieHotelSite(int type) {
        this.type = type;
        // A type other than 0, 1 or 2 leaves name and url as empty strings.
        switch (type) {
            case 0:
                name = "HotelsCombined";
                url = "https://www.hotelscombined.com.tw/";
                break;
            case 1:
                name = "Agoda";
                url = "https://www.agoda.com/zh-tw/";
                break;
            case 2:
                name = "Booking.com";
                url = "https://www.booking.com/index.zh-tw.html";
                break;
        }
    }

    // 取得該位置所在城市的訂房網址（位置無縣市時以最近的縣市代替，例如站牌）
    public String getHotelSiteCityURL(JieLocation location) {
        // location.city must not be null, since equals is called on it directly.
        String city = location.city.equals("") ? JieTaiwanCityLocationDAO.getNearestTaiwanCityLocation(location).city : location.city;
        return JieHotelSiteCityURLDAO.getHotelSiteCityURL(this, city);
    }
}
