package app.ui.vpn;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.utils.MyAdView;
import com.utils.MyApplication;
import com.belvetec.ang.R;
import com.valtavo.MainActivity2;

import app.vpn.AppState;

/**
 * Waits for a native ad, checking every second. The ad is shown as soon as it is available;
 * otherwise MyAdView is used when time runs out.
 */
public final class AdLoadTimer extends CountDownTimer {
    public final MainActivity2 activity;

    public AdLoadTimer(MainActivity2 mainActivity2, long j) {
        super(j, 1000L);
        this.activity = mainActivity2;
    }

    @Override
    public final void onFinish() {
        NativeAd nativeAd = AppState.nativeAd;
        if (nativeAd != null) {
            ViewGroup viewGroup = this.activity.adContainer;
            // The layout is inflated through MyApplication.mainActivity, not through
            // this.activity.
            NativeAdView nativeAdView = (NativeAdView) ((LayoutInflater) MyApplication.mainActivity.getSystemService("layout_inflater")).inflate(R.layout.native_ad_layout, (ViewGroup) null);
            TextView textView = (TextView) nativeAdView.findViewById(R.id.ad_headline);
            textView.setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(textView);
            // The icon is optional; any failure here leaves it unset, and the rest of the ad still
            // shows.
            try {
                ImageView imageView = (ImageView) nativeAdView.findViewById(R.id.ad_app_icon);
                imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.setIconView(imageView);
            } catch (Exception unused) {
            }
            MediaView mediaView = (MediaView) nativeAdView.findViewById(R.id.ad_media);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
            nativeAdView.setMediaView(mediaView);
            TextView textView2 = (Button) nativeAdView.findViewById(R.id.ad_call_to_action);
            textView2.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(textView2);
            // Called after all asset views are registered so they are bound to this ad.
            nativeAdView.setNativeAd(nativeAd);
            // The container is cleared first so it only ever holds one ad.
            viewGroup.removeAllViews();
            viewGroup.addView(nativeAdView);
            return;
        }
        try {
            this.activity.adContainer.removeAllViews();
            this.activity.adContainer.addView(new MyAdView(this.activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTick(long j) {
        NativeAd nativeAd = AppState.nativeAd;
        // The wait ends early when an ad exists or the retry count is anything but 4. cancel()
        // stops the timer so its own onFinish does not run a second time.
        if (nativeAd != null || AppState.getAdRetryCount() != 4) {
            onFinish();
            cancel();
        }
    }
}
