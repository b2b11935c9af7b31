/*
 * Fills a list-item view holder with a Google Mobile Ads native ad. The headline, an icon or the
 * first image, the body and the call-to-action text are put into the inherited views, and each
 * view is registered with the NativeAdView before setNativeAd binds the ad. The constructor also
 * adds an AdChoicesView built on the current activity. enableMedia relies on setNativeAdData
 * having run first; until then adView is null and only the parent method runs.
 */
package com.evsafen.gms.view;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

public class JieAdMobNativeAdViewHolder extends JieUINativeAdViewHolder {

    private NativeAd nativeAd = null;
    private NativeAdView adView = null;
    private MediaView mediaView = null;

    public JieAdMobNativeAdViewHolder(View convertView) {
        super(convertView);

        // Depends on JieActivity.currentActivity, which is set in that activity's onCreate and
        // onResume.
        AdChoicesView adChoicesView= new AdChoicesView(JieActivity.currentActivity);
        itemLayout.addView(adChoicesView);
    }

    public void setNativeAdData(NativeAd nativeAd
            , NativeAdView adView) {
        this.nativeAd = nativeAd;
        this.adView = adView;

        String text = nativeAd.getHeadline();
        try {
            // Length is counted in bytes of the platform default charset, so a 12-character
            // headline at 3 bytes per character (36 bytes) reaches the limit and is shortened with
            // an ellipsis.
            if (text.getBytes().length >= 30) {
                text = JieStringTools.substringToByByte(text, 30) + "...";
            }
        }
        catch (Exception ex) {
            JiePrint.print(ex);
        }
        titleTextView.setText(text);
        adView.setHeadlineView(titleTextView);
        // The icon is preferred, then the first image, then a bundled drawable.
        if (nativeAd.getIcon() != null) {
            iconImageView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        else if (nativeAd.getImages().size() > 0) {
            iconImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }
        else {
            iconImageView.setImageResource(R.drawable.ic_info);
        }
        adView.setImageView(iconImageView);
        // A null body becomes an empty string so that getBytes below has something to measure.
        text = (nativeAd.getBody() != null) ? nativeAd.getBody() : "";
        try {
            if (text.getBytes().length >= 90) {
                text = JieStringTools.substringToByByte(text, 90) + "...";
            }
        }
        catch (Exception ex) {
            JiePrint.print(ex);
        }
        descTextView.setLines(2);
        descTextView.setText(text);
        adView.setBodyView(descTextView);
        valueTextView.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(valueTextView);
        setValueTextViewBackgroundColor(JieColor.pink);

        // Called after every asset view is registered so the ad is bound to all of them.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void enableMedia(int layMedia, int mediaViewId) {

        if (adView != null) {
            mediaLayout = (LinearLayout) adView.findViewById(layMedia);
            mediaLayout.setVisibility(View.VISIBLE);
            mediaView = mediaLayout.findViewById(mediaViewId);
            adView.setMediaView(mediaView);
            // The ad is bound again so the newly registered MediaView picks it up.
            adView.setNativeAd(nativeAd);
        }

        super.enableMedia(layMedia, mediaViewId);
    }
}
