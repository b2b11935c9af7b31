package com.evsafen.bus.vo;

/**
 * 站牌實體類別
 */
public class JieBusStop {
    /**
     * Fields are public and also read by name through reflection, so the strings start as ""
     * rather than null.
     */
    public String city = "", // 站牌城市
            id = "", // 站牌代號
            name = ""; // 站牌名稱
    public double lat = 0, // 站牌緯度
            lng = 0, // 站牌經度
            distance = 0; // 與查詢位置的距離（公里）
    public int direction = 0, // 站牌方向 Go:0 & Back:1
            sequence = 0; // 站牌站序
    public String routeId = "", // 路線代號
            routeSubIds = ""; // 子路線代號
    public String status = "載入中", // 站牌狀態文字
            plateNumber = ""; // 車牌號碼

}
