package com.evsafen.ui.vo;

/**
 * 開發者通知訊息. time identifies the message when it is marked as read.
 */
public class JieMessage {
    public String title = "", // 標題
            data = "", // 內容
            time = ""; // 時間
}
