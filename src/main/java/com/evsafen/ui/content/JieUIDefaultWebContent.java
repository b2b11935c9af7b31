/*
 * Web page content that keeps the action bar title in step with loading. When a page starts
 * loading, the title shows a loading message. Once the HTML callback delivers the page, the title
 * becomes the configured web title, or else the text between the page's title tags, or else the
 * URL. Link loads are not intercepted, and after progress completes, printHtml is called with the
 * final URL.
 */
package com.evsafen.ui.content;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;
import com.evsafen.ui.vo.JieWeb;

//App網頁預設實作（設定參數顯示網頁的Title）

public class JieUIDefaultWebContent extends JieUIWebContent {

    public JieWeb web = null;

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        // Turns off the inherited default loading display, so loading is shown only through the
        // action bar title.
        showDefaultLoading = false;
        addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                // Title precedence: a non-empty web.title wins; otherwise the non-empty text
                // between <title> and </title>; otherwise html.url. web must be set before the
                // page loads because web.title is read directly.
                JieHTML html = (JieHTML) result;
                //取得不到title，把目前網址當作title
                if (!web.title.equals("")) {
                    activity.getSupportActionBar().setTitle(web.title);
                } else if(html.data.contains("<title>") && html.data.contains("</title>")) {
                    //取得title內容
                    String webTitle = JieStringTools.substringAfterFromTo(html.data, "<title>", "</title>");
                    if (!webTitle.equals("")) {
                        activity.getSupportActionBar().setTitle(webTitle);
                    } else {
                        activity.getSupportActionBar().setTitle(html.url);
                    }
                } else {
                    activity.getSupportActionBar().setTitle(html.url);
                }
            }
        });
    }

    @Override
    protected void onPageStarted(WebView view, String url) {
        activity.getSupportActionBar().setTitle("正在載入中，請稍候...");
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns false for every URL, so no link load is treated as handled here.
        return false;
    }

    @Override
    protected void onProgressComplete(WebView view, String url, String html) {
        super.onProgressComplete(view, url, html);
        printHtml("", url);
    }
}
