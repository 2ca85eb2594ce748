/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad network, every load fails. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
