/*
 * Loads Vpon banner, native and interstitial ads for the JieAdLoader base, using unit ids read
 * from string resources at construction. Banner and native loads run on the UI thread of
 * JieActivity.currentActivity, put the ad view into the given layout and pass it to the
 * JieResponse. A failed banner falls back to a native load. The interstitial path keeps one ad
 * instance plus a loaded flag: loadInterstitialAd replaces the instance and clears the flag, the
 * load listener sets it, and showInterstitialAd clears it after showing and stores the callback
 * that runs when the ad closes.
 */
package com.evsafen.vpon.util;

import android.view.View;
import android.widget.RelativeLayout;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAdLoader;
import com.evsafen.ui.util.JieAdTools;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;

public class JieVponLoader extends JieAdLoader {

    /**
     * Retry counter shared by every interstitial load of this loader. It is only ever incremented,
     * so at most three retries happen over the loader's life.
     */
    private int retryCount = 0;

    private VponInterstitialAd interstitialAd = null;
    /**
     * Set by the current ad's onAdLoaded and cleared both on a new load and after a show.
     */
    private boolean isInterstitialAdLoaded = false;
    /**
     * Stored by showInterstitialAd and run from onAdClosed. It stays set after the close.
     */
    private JieCallback closeCallback = null;

    /**
     * No setup happens here; each load method builds its own Vpon ad object.
     */
    @Override
    public void initAd(JieActivity activity) {

    }

    /**
     * Reads the three unit ids into fields inherited from JieAdLoader; the load methods pass them
     * to the Vpon ad constructors.
     */
    public JieVponLoader() {
        this.nativeId = JieResource.getString(R.string.vponNativeId);
        this.bannerId = JieResource.getString(R.string.vponBannerId);
        this.interstitialId = JieResource.getString(R.string.vponInterstitialId);
    }

    @Override
    public void loadAd(final RelativeLayout layout, JieResponse response) {
        // Passes -1 as the type so the switch takes its default branch and picks the format at
        // random.
        loadAd(layout, -1, response);
    }

    // 0: banner, 1: native, anything else: picked at random
    @Override
    public void loadAd(final RelativeLayout layout, int type, JieResponse response) {
        switch (type) {
            case JieAdTools.TYPE_BANNER_ONLY:
                loadBannerAd(layout, response);
                break;
            case JieAdTools.TYPE_BANNER_NATIVE:
                loadNativeAd(layout, response);
                break;
            default:
                // A banner that fails to load calls loadNativeAd, so this branch can end as a
                // native ad either way.
                if (JieRandomTools.getHalFProbability()) {
                    loadBannerAd(layout, response);
                } else {
                    loadNativeAd(layout, response);
                }
                break;
        }
    }

    @Override
    public void loadNativeAd(final RelativeLayout layout, JieResponse response) {
        // Delegates using the default native layout resource.
        loadNativeAd(layout, R.layout.jie_ui_layout_native_ad, response);
    }

    @Override
    public void loadNativeAd(final RelativeLayout layout, final int layoutRes, final JieResponse response) {
        // The ad object is built and its view is attached inside a Runnable on the UI thread,
        // because the listeners change views.
        JieActivity.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new VponNativeAd is created on every call and is referenced only by its
                // listeners.
                final VponNativeAd nativeAd = new VponNativeAd(JieActivity.currentActivity, nativeId);
                nativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(VponNativeAd.NativeAdData data) {
                        // The ad is shown in a list-item view holder, with a pink value badge,
                        // title, body, call-to-action text and an icon downloaded into the icon
                        // view.
                        JieUINativeAdViewHolder holder = new JieUINativeAdViewHolder(JieActivity.currentActivity.getLayoutInflater(R.layout.jie_ui_layout_list_item));
                        holder.setValueTextViewBackgroundColor(JieColor.pink);
                        holder.titleTextView.setText(data.getTitle());
                        holder.descTextView.setText(data.getBody());
                        holder.valueTextView.setText(data.getCallToAction());
                        VponNativeAd.downloadAndDisplayImage(data.getIcon(), holder.iconImageView);

                        // The item replaces what the layout held, as in the banner path, so a
                        // later load (such as a failed banner refresh) doesn't add another item.
                        if (layout != null) {
                            layout.setVisibility(View.VISIBLE);
                            layout.removeAllViews();
                            layout.addView(holder.itemView);
                        }
                        // Registers the item view so the ad's clicks are handled on it.
                        nativeAd.registerViewForInteraction(holder.itemView);

                        // The response receives the view holder rather than a bare view, and it
                        // may be null when the caller does not need the result.
                        if (response != null) {
                            response.onSuccess(holder);
                        }
                    }
                });
                // Success is handled by the native-ad listener above, so this listener only logs
                // failures; the response never receives onFailure for a native error.
                nativeAd.setAdListener(new VponAdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        JiePrint.print("Vpon Native載入失敗");
                    }
                });
                VponAdRequest.Builder adRequest = new VponAdRequest.Builder();
                nativeAd.loadAd(adRequest.build());
            }
        });
    }

    @Override
    public void loadBannerAd(final RelativeLayout layout, final JieResponse response) {
        JieUIActivity.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final VponBanner vponBanner = new VponBanner(JieActivity.currentActivity, bannerId, VponAdSize.SMART_BANNER);

                vponBanner.setAdListener(new VponAdListener() {

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // Old content is removed first, so each successful load leaves one banner
                        // in the layout.
                        if (layout != null) {
                            layout.removeAllViews();
                            layout.addView(vponBanner);
                            layout.setVisibility(View.VISIBLE);

                            JieAnimation.fadeIn(vponBanner, 500);
                        }

                        if (response != null) {
                            response.onSuccess(vponBanner);
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        JiePrint.print("Vpon Banner載入失敗");
                        // Fallback path: the same layout and response go to a native load, so the
                        // caller can still get onSuccess if that load succeeds.
                        loadNativeAd(layout, response);
                    }
                });

                VponAdRequest.Builder adRequest = new VponAdRequest.Builder();
                adRequest.setAutoRefresh(true);
                vponBanner.loadAd(adRequest.build());
            }
        });
    }

    @Override
    public void loadInterstitialAd() {
        loadInterstitialAd(null);
    }

    @Override
    public void loadInterstitialAd(final JieResponse result) {
        // Each call replaces the previous interstitial and clears the flag. isInterstitialAdLoaded
        // then stays false until a listener reports a load.
        interstitialAd = new VponInterstitialAd(JieActivity.currentActivity, interstitialId);
        isInterstitialAdLoaded = false;
        VponAdRequest.Builder adRequest = new VponAdRequest.Builder();
        interstitialAd.setAdListener(new VponAdListener() {

            @Override
            public void onAdLoaded() {
                isInterstitialAdLoaded = true;
                if (result != null) {
                    result.onSuccess(null);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each retry re-enters this method, which builds a fresh ad. For example, three
                // failures raise the counter from 0 to 3, and the fourth failure goes to
                // onFailure; because the counter is shared, every later failed load also goes
                // straight to onFailure.
                if (retryCount < 3) {
                    retryCount++;
                    // Both branches end in the same load, because the no-argument overload passes
                    // null.
                    if (result != null) {
                        loadInterstitialAd(result);
                    } else {
                        loadInterstitialAd();
                    }
                } else {
                    if (result != null) {
                        result.onFailure("Vpon InterstitialAd載入失敗");
                    }
                }
            }

            @Override
            public void onAdClosed() {
                // Runs whichever callback the latest showInterstitialAd stored; this is null when
                // the ad was shown without one.
                if (closeCallback != null) {
                    closeCallback.onComplete();
                }
            }
        });
        interstitialAd.loadAd(adRequest.build());
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        boolean result = isInterstitialAdLoaded;

        // Reports false whenever no ad has been created yet, whatever the flag says.
        if (interstitialAd == null) {
            result = false;
        }

        return result;
    }

    @Override
    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    @Override
    public boolean showInterstitialAd(JieCallback closeCallback) {
        boolean result = false;

        if (interstitialAd != null) {
            // The ad is shown only when it is loaded and EvsaFenTools.isAllowShowAd(true) agrees;
            // otherwise the method returns false and changes no state.
            if (isInterstitialAdLoaded() && EvsaFenTools.isAllowShowAd(true)) {
                try {
                    // The callback is stored before show() so that onAdClosed can find it.
                    this.closeCallback = closeCallback;
                    interstitialAd.show();
                    // An interstitial shows only once.
                    isInterstitialAdLoaded = false;
                    result = true;
                } catch (Exception e) {
                    JiePrint.print(e);
                }
            }
        }

        return result;
    }

}
