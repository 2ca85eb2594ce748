/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad network, every load fails. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Reports, on the main thread as the SDK does, that no ad could be had. */
    public static void reportNoFill(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad network in this build");
    }
}
