/*
 * Holds one route's go and back stop lists and answers two questions about them: where a stop name
 * falls in a list, and which direction (0 go, 1 back) a trip runs. getIndexByStopName does exact
 * and then loose name matching. getDirection tries the go list first and hands undecided cases to
 * getBackDirection, which decides from the back list and falls back to 0. All indices come from
 * the current lists, so results change as those lists are filled.
 */
package com.evsafen.bus.vo;

import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

/**
 * 公車路線站牌表實體類別
 */
public class JieBusTable {
    public JieBusRoute route = null; // 路線對象
    /**
     * Both lists start empty rather than null, so lookups on a fresh table return -1 instead of
     * throwing.
     */
    public ArrayList<JieBusStop> goStopList = new ArrayList<JieBusStop>(), // 去程站牌清單
            backStopList = new ArrayList<JieBusStop>(); // 回程站牌清單
    public String updateTime = "1985/03/02 12:12:12"; // 更新時間

    /**
     * Returns the first matching index, or -1, and a null stopName throws NullPointerException.
     * direction 1 searches backStopList, and any other value searches goStopList.
     */
    public int getIndexByStopName(String stopName, int direction) { // 尋找站牌編號依名稱與方向
        int resultIndex = -1;
        // 若站牌名稱為空直接跳出
        if (stopName.equals("")) { return resultIndex; }
        // 取出去程站牌清單
        ArrayList<JieBusStop> stopList = goStopList;
        // 如果為回程
        if (direction == 1) {
            // 取出回程站牌清單
            stopList = backStopList;
        }
        // Both names lose these characters before comparing, so names that differ only by them
        // count as the same stop.
        String removeStringArray[] = {"台", "臺", "火", "車", "站", "路"}; // 比對時忽略的字
        // 尋找相同站名的站
        for (int i = 0; i < stopList.size(); i++) {
            JieBusStop stop = stopList.get(i);
            String rawStopName = JieStringTools.removeStrings(stop.name, removeStringArray);// 移除忽略字後的站名
            //判斷相同站名
            if (rawStopName.equals(JieStringTools.removeStrings(stopName, removeStringArray)) && JieStringTools.removeStrings(stopName, removeStringArray).contains(rawStopName)) {
                resultIndex = i;
                break;
            }
        }

        // 若已經符合找到，則直接回傳
        if (resultIndex != -1) {
            return resultIndex;
        }
        // 尋找近似站名的站
        for (int i = 0; i < stopList.size(); i++) {
            JieBusStop stop = stopList.get(i);
            if (JieStringTools.removeStrings(stop.name, removeStringArray).contains(JieStringTools.removeStrings(stopName, removeStringArray)) || JieStringTools.removeStrings(stopName, removeStringArray).contains(JieStringTools.removeStrings(stop.name, removeStringArray))) {
                resultIndex = i;
                break;
            }
        }

        return resultIndex;
    }

    // 依終點站、焦點站與目標站名稱判斷方向
    public int getDirection(String endStopName, String focusStopName, String targetStopName) {
        // Undecided branches end in getBackDirection, so the result is always 0 or 1.
        int resultDirection = 0; // 方向||0:去程，1:回程
        // The go indices of end and focus are found first, even on branches that go on to the back
        // list.
        int goEndIndex = getIndexByStopName(endStopName, 0);
        int goFocusIndex = getIndexByStopName(focusStopName, 0);
        JiePrint.print("goEndIndex = " + goEndIndex);
        JiePrint.print("goFocusIndex = " + goFocusIndex);

        // 去程清單找得到終點站
        if (goEndIndex != -1) {
            // 終點站為去程第一站
            if (goEndIndex == 0) {
                // When endStopName is the first go stop, the result is 1.
                resultDirection = 1;
            } else {
                // 去程清單找得到焦點站
                if (goFocusIndex != -1) {
                    // 焦點站在終點站之後
                    if (goFocusIndex > goEndIndex) {
                        // For example, with the end stop at go index 3, focus at 5 gives 1, while
                        // focus at 2 or at 3 gives 0.
                        resultDirection = 1;
                    } else {
                        resultDirection = 0;
                    }
                } else {
                    // 找不到焦點站，改以回程清單判斷
                    resultDirection = getBackDirection(endStopName, focusStopName, targetStopName);
                }
            }
            // 去程清單找不到終點站
        } else {
            // 取得去程目標站索引
            int goTargetIndex = getIndexByStopName(targetStopName, 0);
            JiePrint.print("goTargetIndex = " + goTargetIndex);
            // 如果焦點站搜尋到
            if (goFocusIndex != -1) {
                // 如果目標站搜尋到
                if (goTargetIndex != -1) {
                    // 焦點站在目標站之後
                    if (goFocusIndex > goTargetIndex) {
                        // With the end stop missing from the go list, 1 is returned only when focus
                        // comes after target there. Any other case defers to the back list.
                        resultDirection = 1;
                    } else {
                        // 改以回程清單判斷
                        resultDirection = getBackDirection(endStopName, focusStopName, targetStopName);
                    }
                } else {
                    // 改以回程清單判斷
                    resultDirection = getBackDirection(endStopName, focusStopName, targetStopName);
                }
            } else {
                // 改以回程清單判斷
                resultDirection = getBackDirection(endStopName, focusStopName, targetStopName);
            }

        }

        return resultDirection;
    }

    // 以回程站牌清單判斷方向
    private int getBackDirection(String endStopName, String focusStopName, String targetStopName) {
        int resultDirection = 0; // 方向||0:去程，1:回程

        // The back list is read like the go list but with opposite results: an end stop first in
        // the list, or a focus after it, means go.
        int backEndIndex = getIndexByStopName(endStopName, 1); // 回程終點站索引
        int backFocusIndex = getIndexByStopName(focusStopName, 1); // 回程焦點站索引
        JiePrint.print("backEndIndex = " + backEndIndex);
        JiePrint.print("backFocusIndex = " + backFocusIndex);

        // 回程清單找得到終點站
        if (backEndIndex != -1) {
            // 終點站為回程第一站
            if (backEndIndex == 0) {
                // When endStopName is the first back stop, the result is 0.
                resultDirection = 0;
            } else {
                // 尋找焦點站
                if (backFocusIndex != -1) {
                    // 焦點站在終點站之後
                    if (backFocusIndex > backEndIndex) {
                        // For example, end at back index 2 and focus at 4 gives 0, while focus at
                        // 1 or 2 gives 1.
                        resultDirection = 0;
                    } else {
                        resultDirection = 1;
                    }
                } else {
                    // 尋找不到焦點站，則嘗試尋找目標站
                    int backTargetIndex = getIndexByStopName(targetStopName, 1); // 回程目標站索引
                    JiePrint.print("backTargetIndex = " + backTargetIndex);
                    // If target is not found either, the result stays 0.
                    if (backTargetIndex != -1) {
                        resultDirection = 1;
                    }
                }
            }
            // 回程清單找不到終點站
        } else {
            // 尋找目標站索引
            int backTargetIndex = getIndexByStopName(targetStopName, 1); // 回程目標站索引
            JiePrint.print("backTargetIndex = " + backTargetIndex);
            // 如果焦點站搜尋到
            if (backFocusIndex != -1) {
                // 如果目標站搜尋到
                if (backTargetIndex != -1) {
                    // 焦點站在目標站之後
                    if (backFocusIndex > backTargetIndex) {
                        resultDirection = 0;
                    } else {
                        resultDirection = 1;
                    }
                } else {
                    resultDirection = 0;
                }
            } else {
                // 如果目標站搜尋到
                if (backTargetIndex != -1) {
                    resultDirection = 1;
                } else {
                    resultDirection = 0;
                }
            }

        }

        return resultDirection;
    }

}
