package app.vpn;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/** A failed native ad load counts AppState's retry count down. */
public class NativeAdListener extends AdListener {
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        AppState.adRetryCount--;
    }
}
