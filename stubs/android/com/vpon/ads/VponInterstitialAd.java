// Stand-in for com.vpon.ads.VponInterstitialAd (Vpon ads SDK): a placeholder shown as a plain dialog.
package com.vpon.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class VponInterstitialAd {

    private final Context context;
    private VponAdListener adListener = null;

    public VponInterstitialAd(Context context, String interstitialId) {
        this.context = context;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The placeholder always loads. It is reported later on the main looper, as the SDK does.
     */
    public void loadAd(VponAdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Shows a dialog over the context it was made with (an activity); closing it in any way
     * reports onAdClosed.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Placeholder ad")
                .setMessage("Ad services are not part of this build.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }
                })
                .show();
    }
}
