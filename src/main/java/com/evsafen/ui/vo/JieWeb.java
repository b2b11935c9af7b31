package com.evsafen.ui.vo;

/**
 * 網頁實體類別, opened by JieUIWebActivity.
 */
public class JieWeb {
    public String title = "", // 標題，"" 時以網頁標題代替
            subTitle = "", // 副標題
            url = "", // 網址
            desc = ""; // 說明
    /**
     * Blocks network images while the page loads; true unless the opener turns it off.
     */
    public boolean loadingBlockNetworkImage = true;

    public JieWeb(String title, String subTitle, String url, String desc) {
        this.title = title;
        this.subTitle = subTitle;
        this.url = url;
        this.desc = desc;
    }
}
