package app.vpn;

import com.google.android.gms.ads.nativead.NativeAd;

/** Keeps the loaded native ad for the main screen's ad slot. */
public class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        AppState.nativeAd = ad;
    }
}
