/*
 * Wraps one ad network loader for regular ads and a second one for the ad shown when the app
 * exits, both chosen by defaultService when an instance is built. Most methods pass straight
 * through to adLoader. showExitAd decides whether the main activity finishes at once or only after
 * the exit interstitial completes.
 */
package com.evsafen.ui.util;

import android.widget.RelativeLayout;

import com.evsafen.gms.util.JieAdMobLoader;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIMainActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.vpon.util.JieVponLoader;

public class JieAdTools {

    public static final int TYPE_BANNER_ONLY = 0;
    public static final int TYPE_BANNER_NATIVE = 1;

    public static final String SERVICE_ADMOB = "adMob";
    public static final String SERVICE_VPON = "vpon";
    public static final String SERVICE_HW = "HW";
    /**
     * Read only by the constructor, so it has to be set before a JieAdTools is created; changing
     * it later does not swap existing loaders.
     */
    public static String defaultService = SERVICE_ADMOB;
    /**
     * When true, the three-argument loadAd forces TYPE_BANNER_ONLY whatever banner type the caller
     * asked for.
     */
    public static boolean onlyShowBodyBannerAd = false;

    private JieAdLoader adLoader = null;
    public JieAdLoader exitAdLoader = null;

    public JieAdTools() {
        // AdMob pairs its regular ads with a Vpon exit ad, and Vpon uses Vpon for both; any other
        // value, SERVICE_HW included, leaves both fields null in this switch.
        switch (defaultService) {
            case SERVICE_ADMOB:
                adLoader = new JieAdMobLoader();
                exitAdLoader = new JieVponLoader();
                break;
            case SERVICE_VPON:
                adLoader = new JieVponLoader();
                exitAdLoader = new JieVponLoader();
                break;
        }
    }

    public void initAd(JieActivity activity) {
        adLoader.initAd(activity);
    }

    public void loadAd(RelativeLayout rootView, JieResponse response) {
        adLoader.loadAd(rootView, response);
    }

    public void loadAd(RelativeLayout rootView, int bannerType, JieResponse response) {
        if (onlyShowBodyBannerAd) {
            adLoader.loadAd(rootView, TYPE_BANNER_ONLY, response);
        } else {
            adLoader.loadAd(rootView, bannerType, response);
        }
    }

    public void loadNativeAd(RelativeLayout rootView, JieResponse response) {
        adLoader.loadNativeAd(rootView, response);
    }

    public void loadNativeAd(RelativeLayout rootView, int nativeLayout, JieResponse response) {
        adLoader.loadNativeAd(rootView, nativeLayout, response);
    }

    public void loadBannerAd(RelativeLayout rootView, JieResponse response) {
        adLoader.loadBannerAd(rootView, response);
    }

    public void loadInterstitialAd() {
        adLoader.loadInterstitialAd();
    }

    public void loadInterstitialAd(JieResponse response) {
        adLoader.loadInterstitialAd(response);
    }

    public boolean isInterstitialAdLoaded() {
        return adLoader.isInterstitialAdLoaded();
    }

    public boolean showInterstitialAd() {
        return adLoader.showInterstitialAd();
    }

    public boolean showInterstitialAd(JieCallback callback) {
        return adLoader.showInterstitialAd(callback);
    }

    /**
     * Loads the exit interstitial on exitAdLoader, the same loader showExitAd later asks to show
     * it.
     */
    public void loadExitAd() {
        exitAdLoader.loadInterstitialAd();
    }

    public void showExitAd(JieUIMainActivity mainActivity) {
        // With ads disabled the activity finishes immediately.
        if (EvsaFenTools.checkEnableAd()) {
            // The completion work is posted to the UI thread because it touches views.
            boolean isShowAd = exitAdLoader.showInterstitialAd(new JieCallback() {
                @Override
                public void onComplete(Object value, JiePassObject passObject) {
                    JieActivity.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 顯示正在結束
                            JieTips.show(JieResource.getString(R.string.quitting), JieColor.orange);
                            // 顯示載入視圖
                            mainActivity.appBarLayout.setExpanded(false);
                            mainActivity.showLoading();
                            // 延遲
                            JieDelayCall.delay(1.0, new JieCallback() {
                                @Override
                                public void onComplete(Object value, JiePassObject passObject) {
                                    mainActivity.finish();
                                }
                            });
                        }
                    });

                }
            });

            // When showInterstitialAd returns false the activity finishes at once, without the tip
            // or the delay.
            if (!isShowAd) {
                mainActivity.finish();
            }
        } else {
            mainActivity.finish();
        }
    }
}
