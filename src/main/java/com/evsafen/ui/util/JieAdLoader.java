package com.evsafen.ui.util;

import android.widget.RelativeLayout;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;

/**
 * One ad service behind JieAdTools. The subclass sets the three ad unit ids in its constructor.
 */
public abstract class JieAdLoader {

    protected String nativeId = "", // 原生廣告編號
            bannerId = "", // 橫幅廣告編號
            interstitialId = ""; // 插頁廣告編號

    public abstract void initAd(JieActivity activity);

    public abstract void loadAd(RelativeLayout adLayout, JieResponse response);

    /**
     * @param adType 0 banner, 1 native, any other value picks one at random
     */
    public abstract void loadAd(RelativeLayout adLayout, int adType, JieResponse response);

    public abstract void loadNativeAd(RelativeLayout adLayout, JieResponse response);

    /**
     * @param nativeLayout layout resource of the native ad
     */
    public abstract void loadNativeAd(RelativeLayout adLayout, int nativeLayout, JieResponse response);

    public abstract void loadBannerAd(RelativeLayout adLayout, JieResponse response);

    public abstract void loadInterstitialAd();

    public abstract void loadInterstitialAd(JieResponse response);

    public abstract boolean isInterstitialAdLoaded();

    public abstract boolean showInterstitialAd();

    /**
     * @param closeCallback called when the shown ad is closed
     * @return whether an ad was shown
     */
    public abstract boolean showInterstitialAd(JieCallback closeCallback);
}
