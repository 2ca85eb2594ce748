/*
 * Sets up process-wide state at startup and shows an app-open ad each time the process returns to
 * the foreground. onCreate wipes preferences once on first run, gives secondary processes their
 * own WebView data directory, registers for activity and process lifecycle events, opens the
 * database and configures Firebase. onActivityStarted records the foreground activity unless an ad
 * is on screen, and the process onStart hands that activity to AppOpenAdManager.showAdIfAvailable.
 * That method either shows a cached ad, or reports finished at once and loads a new one. The
 * static fields instance, isAdShowing, isStopped and database are read by other classes, and
 * instance must be set in onCreate before any preference helper here runs.
 */
package com.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belvetec.ang.AngApplication;
import com.valtavo.MainActivity2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import app.vpn.AppUtils;
import app.vpn.DatabaseHelper;

public class MyApplication extends AngApplication implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Assigned in onCreate; isHighFiltered and the preference setters and getters read preferences
     * through it, so they depend on onCreate having run first.
     */
    public static MyApplication instance;
    /**
     * True between the process onStop and the next process onStart; onCreate resets it to false.
     */
    public static boolean isStopped;
    public AppOpenAdManager appOpenAdManager;
    /**
     * Last activity started while no ad was on screen; it is used as the context for reloading an
     * ad when none is available.
     */
    public Activity currentActivity;
    public static MainActivity2 mainActivity;
    public static SplashActivity splashActivity;
    /**
     * True from show() until the ad is dismissed or fails to show; it blocks a second ad and keeps
     * currentActivity from being replaced by the activity that presents the ad.
     */
    public static boolean isAdShowing;
    public static SQLiteDatabase database;
    /**
     * Number of placeholder server entries MySetting2 writes in high-filtered mode with protocol
     * type 0.
     */
    public int configCount = 6;
    public static ArrayList shuffledList;
    /**
     * The V2Ray configs ServerFetcher last fetched; null before the first fetch.
     */
    public static String serverConfig;

    /**
     * The protocol spinner is shown in high-filtered mode.
     */
    public boolean isProtocolSelectionEnabled() {
        return isHighFiltered();
    }

    /**
     * Reads "isHighFiltered" and falls back to "isHighFilteredDefault", then to false, so a value
     * written by setHighFiltered takes precedence over the default.
     */
    public boolean isHighFiltered() {
        return PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("isHighFiltered", PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("isHighFilteredDefault", false));
    }

    public void onCreate() {
        super.onCreate();

        isStopped = false;
        MyApplication.instance = this;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // "time6" is -1 only when the key is absent, so the whole preference file is cleared once
        // and the marker is stored as 0, which makes later launches skip the clear.
        if (sharedPreferences.getInt("time6", -1) == -1) {
            sharedPreferences.edit().clear().commit();
            sharedPreferences.edit().putInt("time6", 0).commit();
        }

        // From Android P on, WebView cannot share one data directory across processes, so any
        // process whose name differs from the package name gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }


        // Without these registrations currentActivity would never be tracked and the process
        // onStart and onStop would never arrive.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Created after instance is assigned because its constructor reads preferences through
        // MyApplication.instance.
        appOpenAdManager = new AppOpenAdManager();


        // If opening fails, database stays null and later execSQL calls in MySetting2 throw inside
        // their own try blocks.
        try {
            database = new DatabaseHelper(this).getWritableDatabase();
        } catch (Exception e) {
        }
        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
        }

        try {
            // The second topic is the package name with dots replaced by underscores, e.g.
            // com.example.app becomes com_example_app; messages are handled by MyFcmService.
            FirebaseMessaging.getInstance().subscribeToTopic("all");
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName().replace(".", "_"));
            FirebaseMessaging.getInstance().subscribeToTopic("utils");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only the one-hour minimum fetch interval is configured; no fetch is started here.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();


            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        } catch (Exception e) {
        }

    }

    /**
     * Holds at most one loaded app-open ad, loads it on demand and shows it over a given activity.
     * A cached ad counts as available for four hours after loading, and isLoading prevents
     * overlapping requests.
     */
    public final class AppOpenAdManager {

        public AppOpenAd appOpenAd = null;
        public final MyApplication application = MyApplication.this;
        public final AdLoader2 adLoader;
        public boolean isLoading = false;
        public final String adUnitId;
        public long loadTime = 0;

        /**
         * Uses the "AAppOpen" unit, or "AAppOpen2" when high-filtered mode is on and a VPN is
         * running, falling back to "AAppOpen" if that check throws. The AdLoader2 singleton is
         * created lazily with the application context and shared.
         */
        public AppOpenAdManager() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
            String adUnit = sharedPreferences.getString("AAppOpen", "YOUR_APP_OPEN_AD_UNIT_ID");

            try {
                if (MyApplication.instance.isHighFiltered()) {
                    if (AppUtils.isVpnRunning(MyApplication.instance)) {
                        adUnit = sharedPreferences.getString("AAppOpen2", "YOUR_APP_OPEN_AD_UNIT_ID_2");
                    }
                }
            } catch (Exception e) {
                adUnit = sharedPreferences.getString("AAppOpen", "YOUR_APP_OPEN_AD_UNIT_ID");
            }

            adUnitId = adUnit.trim();
            Context applicationContext = MyApplication.this.getApplicationContext();
            if (AdLoader2.instance == null) {
                AdLoader2.instance = new AdLoader2(applicationContext);
            }
            adLoader = AdLoader2.instance;
        }


        /**
         * Returns without a request while one is pending or a fresh ad is cached; both callbacks
         * clear isLoading so a later call can retry.
         */
        public void loadAd(Context context) {
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context,
                    adUnitId,
                    request,
                    new AppOpenAd.AppOpenAdLoadCallback() {


                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            // Start of the four-hour window checked by isAdAvailable.
                            loadTime = (new Date()).getTime();
                        }


                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoading = false;
                        }
                    }
            );
        }

        /**
         * Compares milliseconds since loadTime with numHours times 3,600,000; for 4 hours the
         * limit is 14,400,000 ms, so an ad loaded 15,000,000 ms ago is stale.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }


        public boolean isAdAvailable() {
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }


        /**
         * If an ad is already showing, it returns without calling the callback. With no fresh ad,
         * the callback runs at once and a load starts when adLoader allows requests. With a fresh
         * ad, the callback waits until dismissal or show failure, and each of those clears the ad,
         * resets isAdShowing and reloads.
         */
        public void showAdIfAvailable(
                @NonNull Activity activity,
                @NonNull MyApplication.AdCallback callback) {
            if (isAdShowing) {
                return;
            }
            if (!isAdAvailable()) {
                callback.onFinished();
                if (adLoader.canRequestAds()) {
                    loadAd(MyApplication.this.currentActivity);
                }
                return;
            }
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // An app-open ad can be shown only once, so it is dropped; otherwise
                            // isAdAvailable would keep reporting the spent ad for up to four
                            // hours.
                            appOpenAd = null;
                            isAdShowing = false;

                            callback.onFinished();
                            if (adLoader.canRequestAds()) {
                                loadAd(activity);
                            }
                        }


                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isAdShowing = false;
                            callback.onFinished();
                            if (adLoader.canRequestAds()) {
                                loadAd(activity);
                            }
                        }


                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
            // Set before show() so onActivityStarted ignores the ad's own activity and a repeated
            // onStart does not try to show another ad.
            isAdShowing = true;
            appOpenAd.show(activity);


        }
    }

    /**
     * Process-level start from ProcessLifecycleOwner, fired when the app comes to the foreground,
     * including at launch; each time it tries to show an ad and reports to a SplashReadyCallback.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        isStopped = false;
        DefaultLifecycleObserver.super.onStart(owner);

        appOpenAdManager.showAdIfAvailable(
                currentActivity,
                new SplashReadyCallback(appOpenAdManager));


    }


    /**
     * Committed synchronously so isHighFiltered sees the new value on the next read.
     */
    public void setHighFiltered(boolean isHighFiltered) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit().putBoolean("isHighFiltered", isHighFiltered).commit();
    }

    /**
     * getSelectedRandom returns -1 until a position is stored, and MySetting2 uses that value to
     * pick one only once.
     */
    public void setSelectedRandom(int position) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit().putInt("selectedRandom", position).commit();
    }

    public int getSelectedRandom() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).getInt("selectedRandom", -1);
    }

    /**
     * Draws one remaining index at random and removes it, repeated maxNum times, giving a random
     * permutation of 0 to maxNum-1; e.g. maxNum 3 might give [2, 0, 1], and maxNum 0 gives an
     * empty list.
     */
    public List<Integer> pickRandomIndices(int maxNum) {
        ArrayList<Integer> availableIndices = new ArrayList<>();
        ArrayList<Integer> result = new ArrayList<>();

        for (int i = 0; i < maxNum; i++) {
            availableIndices.add(i);
        }

        for (int i = 0; i < maxNum; i++) {
            int randomIndex = new Random().nextInt(availableIndices.size());
            result.add(availableIndices.get(randomIndex));
            availableIndices.remove(randomIndex);
        }

        return result;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    /**
     * Skipped while an ad is showing so currentActivity stays the app's activity and not the one
     * presenting the ad.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (!isAdShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        isStopped = true;
    }


    /**
     * Signals that the app-open ad step is over, whether an ad was shown, failed to show or was
     * not ready.
     */
    public interface AdCallback {

        void onFinished();
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on real devices the
     * database is not closed here.
     */
    @Override
    public void onTerminate() {
        try {
            if (database != null)
                database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTerminate();
    }
}
