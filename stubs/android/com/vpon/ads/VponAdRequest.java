// Stand-in for com.vpon.ads.VponAdRequest (Vpon ads SDK): an empty request.
package com.vpon.ads;

public class VponAdRequest {

    private VponAdRequest() {
    }

    public static class Builder {

        /**
         * The placeholder banner is loaded once; it does not refresh.
         */
        public Builder setAutoRefresh(boolean autoRefresh) {
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest();
        }
    }
}
