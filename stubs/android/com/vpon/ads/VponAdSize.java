// Stand-in for com.vpon.ads.VponAdSize (Vpon ads SDK): only the size the app asks for.
package com.vpon.ads;

public class VponAdSize {

    public static final VponAdSize SMART_BANNER = new VponAdSize();

    private VponAdSize() {
    }
}
