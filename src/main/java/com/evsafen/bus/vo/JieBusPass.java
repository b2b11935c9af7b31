package com.evsafen.bus.vo;

/**
 * 經過站牌的路線動態
 */
public class JieBusPass {
    public JieBusRoute route = null; // 行駛路線
    public int stopSequence = 0; // 站牌站序
    /**
     * These direction values match the direction argument of JieBusTable.getIndexByStopName.
     */
    public int stopDirection = 0;//Go:0 & Back:1
    public String stopStatus = "載入中"; // 站牌狀態文字

}
