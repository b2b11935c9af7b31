// Stand-in for com.vpon.ads.VponAdListener (Vpon ads SDK, not rebuilt here): the events the app listens to.
package com.vpon.ads;

public abstract class VponAdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
