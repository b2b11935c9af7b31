// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK): the assets of a placeholder native ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final List<Image> images = new ArrayList<Image>();

    public NativeAd(String headline, String body, String callToAction, Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        // The icon is also the only entry of getImages in this stub; the SDK keeps the ad's images
        // apart from its icon.
        images.add(icon);
    }

    public String getHeadline() {
        return headline;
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

    public List<Image> getImages() {
        return images;
    }

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {

        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
