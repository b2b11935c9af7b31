// Stand-in for com.vpon.ads.VponBanner (Vpon ads SDK): a plain banner view showing a placeholder text.
package com.vpon.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class VponBanner extends TextView {

    /** Set by a test to make the following loads fail. */
    public static boolean failLoads = false;

    private VponAdListener adListener = null;

    public VponBanner(Context context, String bannerId, VponAdSize adSize) {
        super(context);
        setText("Placeholder banner ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The placeholder loads unless failLoads is set. It is reported later on the main looper, as the
     * SDK does.
     */
    public void loadAd(VponAdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null && failLoads) {
                    adListener.onAdFailedToLoad(0);
                } else if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
