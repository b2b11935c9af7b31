/*
 * Flattens a route and one of its stops into a single record of plain fields, copied once in the
 * constructor.
 */
package com.evsafen.bus.vo;

/**
 * 公車最愛實體類別
 */
public class JieBusFavorite {
    public String routeCity = "", // 路線城市
            routeId = "", // 路線代號
            routeName = "", // 路線名稱
            routeDesc = "", // 路線說明
            routeDepartureStopName = "", // 起始站
            routeDestinationStopName = "", // 終點站
            routeInfo = "", // 路線資訊
            stopCity = "", // 站牌城市
            stopId = "", // 站牌代號
            stopName = ""; // 站牌名稱
    public double stopLat = 0, // 站牌緯度
            stopLng = 0; // 站牌經度
    public int stopSequence = 0, // 站牌站序
            stopDirection = 0; // 站牌方向
    /**
     * Starts as the loading text, and the constructor does not set it, so it stays so until
     * something assigns a real status.
     */
    public String stopStatus = "載入中"; // 站牌狀態文字

    // 依路線與站牌建立最愛
    public JieBusFavorite(final JieBusRoute route, final JieBusStop stop) {
        // 路線
        this.routeCity = route.city;
        // Only city, id, name, desc, the two end stop names and info are taken from the route, so
        // mapURL and subIds are not kept. A null route or stop throws NullPointerException.
        this.routeId = route.id;
        this.routeName = route.name;
        this.routeDesc = route.desc;
        this.routeDepartureStopName = route.departureStopName;
        this.routeDestinationStopName = route.destinationStopName;
        this.routeInfo = route.info;
        // 站牌
        this.stopCity = stop.city;
        this.stopId = stop.id;
        this.stopName = stop.name;
        this.stopLat = stop.lat;
        this.stopLng = stop.lng;
        this.stopSequence = stop.sequence;
        this.stopDirection = stop.direction;
    }
}
