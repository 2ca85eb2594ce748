/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad network, every load fails. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, this never requests an ad: every load fails with no-fill on the main thread.
     */
    public void loadAd(AdRequest request) {
        AdLoadCallback.reportNoFill(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdLoadCallback.noFill());
        });
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
