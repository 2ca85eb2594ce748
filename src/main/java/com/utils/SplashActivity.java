/*
 * Runs the splash screen. onCreate resets the static flags and starts a five-second SplashTimer.
 * It requests consent through the UMP SDK and calls loadAds once ads may be requested. It also
 * starts a Remote Config fetch and MySetting2, may request limits, and counts launches in the
 * "RunN" preference. loadAds proceeds at most once per instance; unless a detection check matches,
 * it initializes Mobile Ads, loads the app-open ad and a native ad, then preloads AppState.
 * openMainActivity opens MainActivity2 once per instance, waiting up to about six seconds for
 * AppState.loaded. The static ready and secondsLeft fields are shared with SplashTimer and
 * SplashReadyCallback.
 */
package com.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belvetec.ang.R;
import com.valtavo.MainActivity2;

import java.util.concurrent.atomic.AtomicBoolean;

import app.vpn.AppState;
import app.vpn.AppUtils;
import app.vpn.LimitsErrorListener;
import app.vpn.LimitsResponseListener;
import app.vpn.NativeAdListener;
import app.vpn.NativeAdLoadedListener;
import app.vpn.RemoteConfigListener;

/**
 * Splash screen that runs the consent flow, starts ad loading, fetches remote config and counts
 * launches in "RunN" before openMainActivity opens MainActivity2.
 */
public class SplashActivity extends AppCompatActivity {

    // =========================================================================
    //  Static State
    // =========================================================================

    /** ثانیه‌های باقی‌مانده از تایمر اسپلش. توسط SplashTimer به‌روز می‌شود. */
    public static long secondsLeft;

    /** اگر false بماند، SplashTimer پس از پایان شمارش SplashWaitThread را اجرا می‌کند. */
    public static boolean ready = false;

    // =========================================================================
    //  Fields
    // =========================================================================

    /** مدیر رضایت کاربر (UMP). */
    public ConsentManager consentManager;

    /**
     * تضمین می‌کند که loadAds() حتی در صورت فراخوانی
     * از مسیرهای مختلف دو بار اجرا نشود.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    /** جلوگیری از باز کردن بیش از یک‌بار MainActivity2 در صورت فراخوانی چندبارهٔ openMainActivity(). */
    public boolean navigated = false;



    // =========================================================================
    //  Lifecycle
    // =========================================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // ریست کردن وضعیت برای هر بار ساخت Activity
        ready = false;
        navigated = false;

        MyApplication.splashActivity = this;

        // ---- Splash Timer ----
        secondsLeft = 5000L;
        // The timer ticks once a second for five seconds and overwrites secondsLeft with the
        // rounded-up whole seconds on each tick.
        SplashTimer splashTimer = new SplashTimer(this);
        splashTimer.start();

        // ---- Consent ----
        Context ctx = getApplicationContext();
        // A single ConsentManager is kept in a static field, built once with the application
        // context so it does not hold this activity.
        if (ConsentManager.instance == null) {
            ConsentManager.instance = new ConsentManager(ctx);
        }
        consentManager = ConsentManager.instance;

        // Runs once the consent flow has ended, with or without an error.
        ConsentForm.OnConsentFormDismissedListener consentListener = formError -> {
            // Ads load only if consent permits requesting them, whether the form was shown, not
            // required, or failed with an error.
            if (consentManager.canRequestAds()) {
                loadAds();
            }
        };
        // No debug geography or test device IDs are set on this builder.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this).build();
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        // On success, the form is shown only if required, and its dismissal calls consentListener.
        // An update error calls the same listener directly, so both paths end in the same
        // canRequestAds check.
        consentManager.consentInformation.requestConsentInfoUpdate(this, parameters,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, consentListener),
                requestConsentError -> consentListener.onConsentFormDismissed(requestConsentError));
        // Also checked right away, using consent stored from an earlier session, so ads can start
        // before the update returns. The started flag in loadAds keeps this call and the listener
        // from loading twice.
        if (consentManager.canRequestAds()) {
            loadAds();
        }

        MyApplication.splashActivity = this;

        // ---- Firebase Remote Config ----
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The listener is registered with the activity, so the Tasks API drops it if the activity
        // stops before the fetch completes.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new RemoteConfigListener(this, remoteConfig));

        new MySetting2(this).execute("");


        // ---- Misc Flags ----
        final SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        if (!AppUtils.isVpnRunning(SplashActivity.this)) {
            if (AppUtils.isVpnNetworkActive(this))
                Toast.makeText(this, getString(R.string.vpn_launched), Toast.LENGTH_LONG).show();
        }

        // RunN counts earlier launches and is read before the increment at the end of onCreate.
        // The first launch therefore sees 0 and stores 1.
        int runN = settings.getInt("RunN", 0);

        // ===== فراخوانی سیستم محدودیت‌ها (Limits) =====
        int modFreq = 150;
        // With modFreq 150, the request runs when RunN is 0, 150, 300 and so on: the first launch
        // and every 150th after it.
        if (runN % modFreq == 0) {
            String url = new String(Base64.decode("aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL2FwcG9uYm9hcmQyMDE5L2FwaS9tYXN0ZXIvbGltYXVybHMudHh0", Base64.DEFAULT));
            // Each run gets a new queue. The finished listener stops the queue once its single
            // request succeeds or fails, so its threads don't stay alive.
            RequestQueue queue = Volley.newRequestQueue(this);
            Request<String> request = new StringRequest(Request.Method.GET, url,
                    new LimitsResponseListener(this), new LimitsErrorListener());
            // Timeout 5000 ms, zero retries and backoff multiplier 1.0, so the request gets
            // exactly one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
            queue.addRequestFinishedListener(finished -> queue.stop());
            queue.add(request);
        }
        // =============================================

        settings.edit().putInt("RunN", ++runN).commit();
    }

    /**
     * Called from both the consent listener and the direct check in onCreate; whichever comes
     * first does the work.
     */
    public final void loadAds() {
        // getAndSet returns the old value while setting true atomically, so only the first caller
        // continues. The flag is never reset, so every later call on this instance returns here,
        // including after a detection match.
        if (started.getAndSet(true)) return;

        // Ads are not loaded at all when any of these checks succeeds.
        if (AppUtils.isDetected("YmluLm10LnNpZ25hdHVyZS5LaWxsZXJBcHBsaWNhdGlvbg")
                || AppUtils.isDetected("Y2MuYmlubXQuc2lnbmF0dXJlLlBtc0hvb2tBcHBsaWNhdGlvbg")
                || AppUtils.isDetected("Y29tLmFwa3NpZ25hdHVyZWtpbGxlci5Ib29rQXBwbGljYXRpb24")
                || AppUtils.isDetected("bnAubWFuYWdlci5GdWNrU2lnbg")) {
            return;
        }

        // The SDK is initialized before any ad load is started below.
        MobileAds.initialize(this);

        ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);

        // Any exception in native-ad setup is swallowed, so AppState.preload still runs.
        try {
            // Clears the previous native ad before a new one is requested.
            AppState.nativeAd = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
            // The unit ID comes from preference "ANative". When isHighFiltered and isVpnRunning
            // both hold, "ANative2" replaces it. Each key has its own placeholder default.
            String id = prefs.getString("ANative", "YOUR_NATIVE_AD_UNIT_ID");

            if (MyApplication.instance.isHighFiltered() && AppUtils.isVpnRunning(MyApplication.instance)) id = prefs.getString("ANative2", "YOUR_NATIVE_AD_UNIT_ID_2");

            // An ID that is blank after trimming skips the native load. Otherwise the trimmed
            // value is used, so " abc " becomes "abc".
            if (!id.trim().equals("")) {
                AdLoader adLoader = new AdLoader.Builder(MyApplication.instance, id.trim())
                        .withAdListener(new NativeAdListener())
                        .forNativeAd(new NativeAdLoadedListener())
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {}

        AppState.preload(this);
    }

    /**
     * MainActivity2 را باز می‌کند؛ اگر AppState.loaded هنوز false باشد
     * حداکثر شش ثانیه منتظر می‌ماند.
     */
    public final void openMainActivity() {
        // navigated is set before either branch, so a second call returns at once even while the
        // wait thread below is still running.
        if (navigated) return;
        navigated = true;
        if (AppState.loaded) {
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity2.class);
            startActivity(mainIntent);
            finish();
        } else {
            // Waiting happens on a background thread so the sleeps don't block the main thread.
            new Thread() {
                @Override
                public void run() {
                    // Polls AppState.loaded once a second for at most six checks. MainActivity2
                    // therefore starts after about six seconds at most, or sooner once loaded is
                    // true; an interrupt only cuts a sleep short.
                    for (int i = 0; i < 6; i++) {
                        if (AppState.loaded) break;
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                    }
                    // Reached whether or not loaded became true. startActivity and finish are
                    // called from this background thread.
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity2.class);
                    startActivity(mainIntent);
                    finish();
                }
            }.start();
        }
    }
}
