/*
 * Waits for a native ad to appear in the shared AppState and then fills the activity's ad
 * container, falling back to a MyAdView when none has arrived. The timer ticks once a second, and
 * onTick can end the wait early by calling onFinish itself and then cancelling. So onFinish runs
 * either when the ad condition is met or when the full duration has elapsed. onFinish clears the
 * container before adding, so a run leaves at most one ad view in it.
 */
package app.ui.vpn;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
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

public final class AdLoadTimer extends CountDownTimer {
    public final MainActivity2 activity;

    public AdLoadTimer(MainActivity2 activity, long millisInFuture) {
        // The tick interval is one second, and millisInFuture bounds how long onTick keeps polling
        // before the timer calls onFinish on its own.
        super(millisInFuture, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        NativeAd nativeAd = AppState.nativeAd;
        if (nativeAd != null) {
            // The view is inflated with a null parent, so the layout's root parameters only take
            // effect once it is added to adContainer below. The inflater comes from
            // MyApplication.mainActivity, not from the stored activity.
            NativeAdView nativeAdView = (NativeAdView) ((LayoutInflater) MyApplication.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_ad_layout, null);
            TextView headlineView = nativeAdView.findViewById(R.id.ad_headline);
            headlineView.setText(nativeAd.getHeadline());
            nativeAdView.setHeadlineView(headlineView);
            // The icon is optional: if the ad has no icon or binding it fails, the exception is
            // swallowed and the ad is shown without one.
            try {
                ImageView iconView = nativeAdView.findViewById(R.id.ad_app_icon);
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.setIconView(iconView);
            } catch (Exception ignored) {
            }
            MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
            nativeAdView.setMediaView(mediaView);
            Button callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action);
            callToActionView.setText(nativeAd.getCallToAction());
            nativeAdView.setCallToActionView(callToActionView);
            // setNativeAd is called after every asset view has been registered, so those views are
            // bound to this ad.
            nativeAdView.setNativeAd(nativeAd);
            this.activity.adContainer.removeAllViews();
            this.activity.adContainer.addView(nativeAdView);
            return;
        }
        // This path runs when no native ad is stored: a MyAdView replaces the container's content,
        // and any error is only logged.
        try {
            this.activity.adContainer.removeAllViews();
            this.activity.adContainer.addView(new MyAdView(this.activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        NativeAd nativeAd = AppState.nativeAd;
        // The wait ends early if the native ad has arrived or the retry count is anything other
        // than 4. For example, a count of 4 with no ad keeps waiting, while 0 or 5 shows the
        // fallback at once. cancel() stops later ticks so that the timer does not call onFinish
        // again.
        if (nativeAd != null || AppState.getAdRetryCount() != 4) {
            onFinish();
            cancel();
        }
    }
}
