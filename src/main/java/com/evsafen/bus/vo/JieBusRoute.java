package com.evsafen.bus.vo;

/**
 * 路線實體類別
 */
public class JieBusRoute {
    /**
     * The fields default to "" rather than null.
     */
    public String city = "", // 路線城市
        id = "", // 路線代號
        name = "", // 路線名稱
        desc = ""; // 路線說明
    public String departureStopName = ""; // 起始站牌名稱
    public String destinationStopName = ""; // 終點站牌名稱
    public String info = ""; // 路線資訊
    public String mapURL = "", // 路線圖網址
        subIds = ""; // 子路線代號


}
