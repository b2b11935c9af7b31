/*
 * Holds an origin and destination city pair, set once through the constructor as a search
 * condition.
 */
package com.evsafen.bus.vo;

/**
 * 公車城市搜尋條件實體類別
 */
public class JieBusQuery {
    public String fromCity = ""; // 起點城市
    public String toCity = ""; // 終點城市

    // 指定起點城市與終點城市
    public JieBusQuery(String fromCity, String toCity){
        this.fromCity = fromCity;
        this.toCity = toCity;
    }

}
