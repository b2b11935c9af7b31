// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a plain banner view showing a placeholder text.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener adListener = null;

    public AdView(Context context) {
        super(context);
        setText("Placeholder banner ad");
        setGravity(Gravity.CENTER);
        // A tap is reported as an ad click; there is no ad page to open.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    // The placeholder has one size and no ad unit.
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The placeholder holds nothing to release; a destroyed banner no longer reports to its listener.
     */
    public void destroy() {
        adListener = null;
    }

    /**
     * The placeholder always loads. It is reported later on the main looper, to the listener set by
     * then, as the SDK does.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
