package com.evsafen.ui.content;

import android.webkit.WebView;

import com.evsafen.ui.vo.JieDirections;

//App網頁為路線規劃（Google地圖網頁）

public class JieUIDirectionsWebContent extends JieUIWebContent {

    public JieDirections directions = null;

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The Maps page also links to its app through intent:// and similar schemes, which a
        // WebView cannot open; only web links are loaded here.
        return !url.startsWith("http");
    }
}
