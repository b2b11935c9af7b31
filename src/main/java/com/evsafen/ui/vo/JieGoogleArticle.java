package com.evsafen.ui.vo;

/**
 * One Google search result.
 */
public class JieGoogleArticle {
    public String title = "", // 標題
            desc = "", // 摘要
            url = ""; // 網址
    public int start = 0; // 所在結果頁的起始序號
}
