package com.evsafen.ui.vo;

/**
 * A loaded page: its source and its address.
 */
public class JieHTML {
    public String data = "", // 網頁原始碼
            url = ""; // 網址
}
