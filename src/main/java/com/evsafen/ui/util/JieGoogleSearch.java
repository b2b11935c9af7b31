/*
 * Downloads a Google results page for a keyword through JieHttpClient, decoded as Big5. It scrapes
 * result links out of the raw HTML into JieGoogleArticle objects and reports back through the
 * caller's JieResponse. The caller gets onSuccess only with a non-empty list. An empty list, a
 * parse that yields null, or an HTTP failure each end in onFailure with a user-facing message.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieGoogleArticle;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Google搜尋工具
 */
public class JieGoogleSearch {

    /**
     * 搜尋Google
     *
     * @param keyword 關鍵字
     * @param start   搜尋編號
     */
    public static void search(String keyword, final int start, final JieResponse response) {
        // start is passed as the result offset in the query, so callers page by raising it.
        String url = "https://www.google.com.tw/search?q=" + URLEncoder.encode(keyword).replace(" ", "+") + "&start=" + start;

        JiePrint.print(url);

        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(final Object data, JiePassObject passObject) {
                // The scraped list is a JieGoogleArticle list handed to response.onSuccess as a
                // plain Object.
                ArrayList<JieGoogleArticle> list = parseSearchArticleList(data.toString(), start);
                if (list != null) {
                    if (list.size() > 0) {
                        response.onSuccess(list);
                    } else {
                        response.onFailure("查無搜尋結果");
                    }
                } else {
                    response.onFailure("無法取得搜尋結果");
                }
            }

            @Override
            public void onFailure(final String message, JiePassObject passObject) {
                JiePrint.print(message);
                // JieHttpClient reports non-200 replies as "Status code = N", so a 429 reply
                // matches here and produces the wait-and-retry message.
                if (message.contains("429")) {
                    response.onFailure("查詢太過於頻繁\n(請稍等幾分鐘後再試)");
                } else {
                    response.onFailure("無法取得搜尋結果");
                }
            }
        }, JieHttpClient.ENCODING_BIG5);
    }

    private static ArrayList<JieGoogleArticle> parseSearchArticleList(String html, int start) {
        ArrayList<JieGoogleArticle> list = null;

        try {
            list = new ArrayList<>();

            // Each piece after the split starts right after a result anchor's href prefix, so each
            // one holds one result's link and the markup that follows it.
            String[] urlParts = html.split("<a href=\"/url");

            for (int i = 0; i < urlParts.length; i++) {
                String urlPart = urlParts[i];
                // The piece that contains "<html" holds the page head and is skipped even when it
                // contains "q=".
                if (urlPart.contains("q=") && !urlPart.contains("<html")) {
                    String[] parts = urlPart.split("<div class=");
                    // At least seven div-split pieces are required. The title comes from pieces 0
                    // and 1, and the description from pieces 5 and 6.
                    if (parts.length > 6) {
                        JieGoogleArticle article = new JieGoogleArticle();
                        // The split removed the "<div class=" prefix, so it is added back before
                        // the markup is converted to text. All spaces are then removed.
                        article.title = JieStringTools.fromHtml("<div class=\"" + parts[0]).replaceAll(" ", "");
                        article.title += JieStringTools.fromHtml("<div class=\"" + parts[1]).replaceAll(" ", "");
                        article.desc = JieStringTools.fromHtml("<div class=\"" + parts[5]).replaceAll(" ", "");
                        article.desc += JieStringTools.fromHtml("<div class=\"" + parts[6]).replaceAll(" ", "");

                        article.url = parts[0];
                        article.url = JieStringTools.substringFromTo(article.url, "https://", "&amp");
                        article.start = start;

                        list.add(article);
                    }
                }
            }
        } catch (Exception e) {
            // If an exception occurs after list was created, whatever articles were already added
            // are still returned.
            JiePrint.print(e);
        }

        return list;
    }

}
