// Stand-in for com.vpon.ads.VponNativeAd (Vpon ads SDK): loads a placeholder native ad (a title, a body, a blank icon).
package com.vpon.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class VponNativeAd {

    private OnNativeAdLoadedListener onNativeAdLoadedListener = null;
    private VponAdListener adListener = null;

    public VponNativeAd(Context context, String nativeId) {
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener onNativeAdLoadedListener) {
        this.onNativeAdLoadedListener = onNativeAdLoadedListener;
        return this;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The placeholder always loads. The ad data and then onAdLoaded are reported later on the main
     * looper, as the SDK does.
     */
    public void loadAd(VponAdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onNativeAdLoadedListener != null) {
                    onNativeAdLoadedListener.onNativeAdLoaded(new NativeAdData("Placeholder ad",
                            "Ad services are not part of this build.", "Open", new Image(new ColorDrawable(Color.TRANSPARENT))));
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * The placeholder has no ad page, so taps on the view lead nowhere.
     */
    public void registerViewForInteraction(View view) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(image.drawable);
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAdData nativeAdData);
    }

    public static class NativeAdData {

        private final String title;
        private final String body;
        private final String callToAction;
        private final Image icon;

        private NativeAdData(String title, String body, String callToAction, Image icon) {
            this.title = title;
            this.body = body;
            this.callToAction = callToAction;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public Image getIcon() {
            return icon;
        }
    }

    public static class Image {

        private final Drawable drawable;

        private Image(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
