/*
 * Builds a fixed report footer with a dark primary background, a reminder text and a button.
 * Tapping the button opens a three-item list, and the chosen index decides whether a help page or
 * the report screen opens. The activity passed in is captured by both nested callbacks, which turn
 * the list result into an index with activity.getInt.
 */
package com.evsafen.bus.view;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;

/**
 * 誤點/問題回報頁尾
 */
public class JieBusReportStatusFooter extends JieUIStatusFooter {
    public JieBusReportStatusFooter(final JieUIActivity activity) {
        super(activity); // 建構子
        statusFooterLayout.setBackgroundColor(JieColor.primaryDark);
        descTextView.setText("提醒您：網路或交通延遲等因素，\n可能有幾分鐘誤差，請提早候車。");
        // The spaces pad the button label on both sides.
        valueTextView.setText("   誤點/問題回報   ");
        enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                // 詢問內容
                JieAlert.showItems("誤點/問題回報", new String[]{
                        "公車不準時/等不到公車",
                        "司機過站不停/態度不佳",
                        "App查詢功能故障回報",
                }, new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        // 判斷選擇
                        switch (activity.getInt(result)) {
                            case 0:
                                // 開啟說明網址
                                EvsaFenTools.openURL("https://blog.example/2020/07/blog-post_18.html");
                                break;
                            case 1:
                                // 開啟說明網址
                                EvsaFenTools.openURL("https://blog.example/2020/07/blog-post_46.html");
                                break;
                            case 2:
                                // 開啟回報
                                EvsaFenTools.openReport();
                                break;

                            // Any value outside 0 to 2 calls the activity's showInterstitialAd
                            // instead of opening anything.
                            default:
                                activity.showInterstitialAd();
                                break;
                        }
                    }
                });
            }
        });
    }
}
