/*
 * Loads and shows Google Mobile Ads banner, native and interstitial ads, reading the ad unit ids
 * from string resources when the loader is constructed. Banner and native loads are posted to the
 * UI thread of JieActivity.currentActivity. On success they clear the RelativeLayout's old
 * children, add the new ad view and fade it in, then hand the JieResponse either the AdView or a
 * native view holder. Interstitials need two steps in order: loadInterstitialAd stores the loaded
 * ad, then showInterstitialAd shows it once and clears it. The callback stored at show time fires
 * when the ad is dismissed, and banner and interstitial load failures draw on one shared retry
 * counter.
 */
package com.evsafen.gms.util;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.evsafen.gms.view.JieAdMobNativeAdViewHolder;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdLoader;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.util.JieResource;

public class JieAdMobLoader extends JieAdLoader {

    /**
     * Counts retries after failed banner or interstitial loads; it is only incremented and never
     * reset in this class, so at most three retries happen over the loader's lifetime, shared
     * across both ad kinds.
     */
    private int retryCount = 0;
    /**
     * Holds the most recently loaded interstitial until it is shown; null means nothing is ready
     * to show.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Set by showInterstitialAd(JieCallback) just before showing and run from the dismiss handler;
     * each show replaces it, including with null.
     */
    private JieCallback closeCallback = null;

    public JieAdMobLoader () {
        // Ad unit ids are read once here, so every later load in this instance requests the units
        // named by these string resources.
        nativeId = JieResource.getString(R.string.nativeId);
        bannerId = JieResource.getString(R.string.bannerId);
        interstitialId = JieResource.getString(R.string.interstitialId);
    }

    /**
     * 初始化廣告
     *
     * @param activity 傳入的Activity
     */
    @Override
    public void initAd(JieActivity activity) {
        // The completion listener is empty, so nothing waits for initialization and later loads do
        // not check its status.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * 讀取廣告(隨機廣告type)
     *
     * @param adLayout 廣告放置的RelativeLayout元件
     * @param response fail/complete回傳
     */
    @Override
    public void loadAd(final RelativeLayout adLayout, final JieResponse response) {
        // Passes -1 so that, unless a JieAdTools type constant equals -1, the switch below takes
        // its default branch and picks banner or native at random.
        loadAd(adLayout, -1, response);
    }

    /**
     * 讀取廣告
     *
     * @param adLayout 廣告放置的RelativeLayout元件
     * @param adType   廣告的type
     * @param response fail/complete回傳
     */
    @Override
    public void loadAd(final RelativeLayout adLayout, int adType, final JieResponse response) {
        switch (adType) {
            case JieAdTools.TYPE_BANNER_ONLY:
                loadBannerAd(adLayout, response);
                break;
            case JieAdTools.TYPE_BANNER_NATIVE:
                loadNativeAd(adLayout, response);
                break;
            default:
                // Any type other than the two constants, including -1, is decided here: true from
                // getHalFProbability loads a banner, false a native ad.
                if (JieRandomTools.getHalFProbability()) {
                    loadBannerAd(adLayout, response);
                } else {
                    loadNativeAd(adLayout, response);
                }
                break;
        }
    }

    /**
     * 讀取原生廣告
     *
     * @param adLayout 廣告放置的RelativeLayout元件
     * @param response fail/complete回傳
     */
    @Override
    public void loadNativeAd(final RelativeLayout adLayout, final JieResponse response) {
        // Uses the library's default native layout; a custom layout passed to the overload below
        // must yield a NativeAdView containing a view with id itemLayout, because the loaded
        // callback casts to it and looks that id up.
        loadNativeAd(adLayout, R.layout.jie_ui_layout_native_ad, response);
    }

    /**
     * 讀取原生廣告
     *
     * @param adLayout     廣告放置的RelativeLayout元件
     * @param nativeLayout item的layout xml id
     * @param response     fail/complete回傳
     */
    @Override
    public void loadNativeAd(final RelativeLayout adLayout, final int nativeLayout, final JieResponse response) {
        // The AdLoader is built and the ad view inflated on the UI thread of
        // JieActivity.currentActivity, so a current activity must be set before calling.
        JieUIActivity.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdLoader adLoader = new AdLoader.Builder(JieActivity.currentActivity, nativeId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                                // The view obtained for nativeLayout is cast to NativeAdView, so
                                // that layout must produce one or the cast throws
                                // ClassCastException.
                                final NativeAdView nativeAdView =
                                        (NativeAdView) JieActivity.currentActivity.getLayoutInflater(nativeLayout);
                                JieAdMobNativeAdViewHolder nativeAdViewHolder = new JieAdMobNativeAdViewHolder(nativeAdView.findViewById(R.id.itemLayout));
                                nativeAdViewHolder.setNativeAdData(nativeAd, nativeAdView);

                                if (adLayout != null) {
                                    // A banner still shown in the layout is destroyed before
                                    // removal so it releases its resources; a previous native view
                                    // is only removed.
                                    if (adLayout.getChildAt(0) instanceof AdView) {
                                        ((AdView) adLayout.getChildAt(0)).destroy();
                                    }
                                    adLayout.removeAllViews();
                                    adLayout.addView(nativeAdView);
                                    adLayout.setVisibility(View.VISIBLE);
                                    JieAnimation.fadeIn(nativeAdView, 500);
                                }
                                if (response != null) {
                                    // The caller receives the view holder, already bound to the ad
                                    // data, not the NativeAdView itself.
                                    response.onSuccess(nativeAdViewHolder);
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                // A failure whose message is exactly "No ad config." is dropped
                                // silently, with no log and no onFailure; native failures are
                                // never retried.
                                if (response != null && !adError.getMessage().equals("No ad config.")) {
                                    JiePrint.print( "NativeAd載入失敗 = " + adError.getMessage());
                                    response.onFailure("NativeAd載入失敗");
                                }
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                // Methods in the NativeAdOptions.Builder class can be
                                // used here to specify individual options settings.
                                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .build())
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * 讀取Banner廣告
     *
     * @param adLayout 廣告放置的RelativeLayout元件
     * @param response fail/complete回傳
     */
    @Override
    public void loadBannerAd(final RelativeLayout adLayout, final JieResponse response) {
        JieUIActivity.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdView adView = new AdView(JieActivity.currentActivity);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(bannerId);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (adLayout != null) {
                            // The banner it replaces is destroyed; a refresh of this one keeps it.
                            if (adLayout.getChildAt(0) instanceof AdView && adLayout.getChildAt(0) != adView) {
                                ((AdView) adLayout.getChildAt(0)).destroy();
                            }
                            adLayout.removeAllViews();
                            adLayout.addView(adView);
                            adLayout.setVisibility(View.VISIBLE);
                            JieAnimation.fadeIn(adView, 500);
                        }
                        if (response != null) {
                            // Success hands the AdView itself to the caller; because refreshes and
                            // click-triggered reloads also end here, onSuccess can run more than
                            // once for one loadBannerAd call.
                            response.onSuccess(adView);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // A failed banner falls back to a native ad in the same layout while the
                        // shared counter is below three; for example with retryCount at 2 the
                        // native load runs and the counter becomes 3, after which every later
                        // banner or interstitial failure goes straight to onFailure.
                        if (retryCount < 3) {
                            retryCount++;
                            loadNativeAd(adLayout, response);
                        } else if (response != null) {
                            response.onFailure(" BannerAd載入失敗 = " + adError.getMessage());
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        // A click starts a fresh banner load into the same layout with the same
                        // response; the new banner replaces this one and destroys it once it
                        // loads.
                        super.onAdClicked();
                        // Code to be executed when the user clicks on an ad.
                        loadBannerAd(adLayout, response);
                    }
                });
            }
        });
    }

    /**
     * 讀取插頁廣告
     */
    @Override
    public void loadInterstitialAd() {
        loadInterstitialAd(null);
    }

    /**
     * 讀取插頁廣告
     *
     * @param response fail/complete回傳
     */
    @Override
    public void loadInterstitialAd(final JieResponse response) {
        // Unlike the layout ads, this load is not posted to the UI thread; it only uses
        // JieActivity.currentActivity as context.
        InterstitialAd.load(JieActivity.currentActivity, interstitialId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The ad is stored and its dismiss handler attached before success is reported, so
                // a showInterstitialAd call made from onSuccess finds it ready.
                JieAdMobLoader.this.interstitialAd = interstitialAd;
                JieAdMobLoader.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        super.onAdDismissedFullScreenContent();
                        // Runs whichever callback the latest showInterstitialAd call stored.
                        if (closeCallback != null) {
                            closeCallback.onComplete();
                        }
                    }
                });

                if (response != null) {
                    // Success carries no payload; the ad stays inside this loader and is reached
                    // only through showInterstitialAd.
                    response.onSuccess(null);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Retries consume the same counter as banner failures; both branches reload with
                // the same response value, null or not.
                if (retryCount < 3) {
                    retryCount++;
                    if (response != null) {
                        loadInterstitialAd(response);
                    } else {
                        loadInterstitialAd();
                    }
                } else {
                    if (response != null) {
                        response.onFailure("InterstitialAd載入失敗 = " + loadAdError.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 是否已讀取到插頁廣告
     *
     * @return 是否已讀取到插頁廣告
     */
    @Override
    public boolean isInterstitialAdLoaded() {
        // Becomes true after a successful load and false again once that ad is shown.
        return interstitialAd != null ? true : false;
    }

    /**
     * 顯示插頁廣告
     *
     * @return 是否已顯示插頁廣告
     */
    @Override
    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    /**
     * 顯示插頁廣告
     *
     * @param callback 顯示插頁廣告的callback
     * @return 是否已顯示插頁廣告
     */
    @Override
    public boolean showInterstitialAd(final JieCallback callback) {
        boolean result = true;
        // Showing also requires EvsaFenTools.isAllowShowAd(true). When it is refused, false is
        // returned and callback is not stored or called.
        if (interstitialAd != null && isInterstitialAdLoaded() && EvsaFenTools.isAllowShowAd(true)) {
            // Stored before show so the dismiss handler attached at load time can reach it.
            closeCallback = callback;
            interstitialAd.show(JieActivity.currentActivity);
            // An interstitial shows only once.
            interstitialAd = null;
        } else {
            result = false;
        }
        return result;
    }
}
