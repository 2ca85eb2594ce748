/*
 * Robolectric tests of the app's ad surfaces: house banners from the myBanner table drawn in a web
 * view, native ads that AdLoadTimer puts into the main screen's ad container, house interstitial
 * dialogs from myInterstitial that hold back a state code, and the app-open ad manager's load,
 * show-once and expiry rules. The tests share static state (AppState.nativeAd,
 * AppState.interstitialAd, AppState.serverFound, MyApplication.isAdShowing and the SQLite
 * database), so each test sets the values it depends on, and the native-ad test clears its ad when
 * it ends.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvetec.ang.R;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valtavo.MainActivity2;
import com.valtavo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import app.ui.vpn.AdLoadTimer;
import app.vpn.AppState;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final MainActivity2 activity = Screens.mainBehindCheck();

    /**
     * Inserts one five-column row, in the same order as the banner JSON in SettingsRefreshTest
     * (id, pn, imgUrl, pn_, pn_check); pn is the package name the banner's HTML passes back
     * through Android.onClick.
     */
    private static void banner(String pn) {
        MyApplication.database.execSQL("INSERT INTO myBanner VALUES(?,?,?,?,?);", new Object[]{"1", pn, "https://example.org/b.png", "https://example.org/p", "1"});
    }

    @Test
    public void adSlotShowsHouseBannerOrTheHandedInNativeAd() {
        // With no native ad, onFinish falls back to the house banner view.
        AppState.nativeAd = null;
        banner("org.house");
        new AdLoadTimer(activity, 15000).onFinish();
        MyAdView house = (MyAdView) activity.adContainer.getChildAt(0);
        assertEquals(View.VISIBLE, house.getVisibility());
        // The banner's HTML is checked for a click handler that carries the row's package name.
        assertTrue(shadowOf(house).getLastLoadDataWithBaseURL().data.contains("Android.onClick(\"org.house\""));

        // Only the four getters the ad layout reads are overridden; a null media content must
        // still lay out.
        AppState.nativeAd = new NativeAd() {
            public String getHeadline() { return "Fast VPN"; }
            public Image getIcon() { return new Image() { public Drawable getDrawable() { return new ColorDrawable(0xff2196f3); } }; }
            public MediaContent getMediaContent() { return null; }
            public String getCallToAction() { return "Install"; }
        };
        // A tick with a native ad present replaces the banner, so the container ends up with one
        // child.
        new AdLoadTimer(activity, 15000).onTick(1000);
        NativeAdView adView = (NativeAdView) activity.adContainer.getChildAt(0);
        assertEquals(1, activity.adContainer.getChildCount());
        assertEquals("Fast VPN", ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Install", ((Button) adView.findViewById(R.id.ad_call_to_action)).getText().toString());
        // Cleared so that later tests in the same run do not find this ad.
        AppState.nativeAd = null;
    }

    @Test
    public void noBannerRowsTakeNoRoom() {
        MyApplication.database.execSQL("DELETE from myBanner;");
        // An empty banner table gives a view that takes no layout space.
        assertEquals(View.GONE, new MyAdView(activity).getVisibility());
    }

    @Test
    public void javascriptClickOpensTheStoreLink() {
        banner("org.house");
        MyAdView house = new MyAdView(activity);
        ((MyJavascriptInterface) shadowOf(house).getJavascriptInterface("Android")).onClick("org.house", "https://example.org/p", "1");
        // With pn_check "1", the click goes to the store page for the package and not to the given
        // URL, the same rule UpdateClickListener follows in MainScreenTest.
        assertEquals("market://details?id=org.house", shadowOf(MyApplication.instance).getNextStartedActivity().getDataString());
    }

    @Test
    public void houseInterstitialShowsThenRunsTheStateCode() {
        AppState.interstitialAd = null;
        activity.initialized = true;
        // Nine columns: id, pn, imgUrl, pn_, pn_check, title, content, btnOK, btnCancel. With
        // pn_check "0", the positive button opens pn_ as a plain URL.
        MyApplication.database.execSQL("INSERT INTO myInterstitial VALUES(?,?,?,?,?,?,?,?,?);",
                new Object[]{"1", "org.house", "i", "https://example.org/p", "0", "New app", "Try it", "Get", "Later"});
        // serverFound works as a marker: state code 1100 clears it, so it shows whether the state
        // code has run yet.
        AppState.serverFound = true;
        AppState.showInterstitial(1100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try it", shadowOf(dialog).getMessage().toString());
        assertTrue("state code waits for the dialog", AppState.serverFound);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, including the deferred state code.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/p", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(AppState.serverFound);

        MyApplication.database.execSQL("DELETE from myInterstitial;");
        AppState.serverFound = true;
        AppState.showInterstitial(1100);
        // With no interstitial rows, showInterstitial runs the state code at once and shows no
        // dialog.
        assertFalse("no rows: the state code at once", AppState.serverFound);
    }

    @Test
    public void appOpenManagerShowsALoadedAdOnceAndLetsItExpire() {
        MyApplication.AppOpenAdManager manager = MyApplication.instance.appOpenAdManager;
        // Cleared so that a flag left over from an earlier test does not block the show path.
        MyApplication.isAdShowing = false;
        AtomicInteger finished = new AtomicInteger();
        manager.showAdIfAvailable(activity, finished::incrementAndGet);
        assertEquals("no ad: the callback at once", 1, finished.get());
        assertTrue("and a load asked for", manager.isLoading);
        // Idling lets the load request end, which clears isLoading.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isLoading);

        AtomicInteger shown = new AtomicInteger();
        FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        // A fake ad that captures the content callback and counts calls to show.
        manager.appOpenAd = new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) { callback[0] = c; }
            public void show(Activity a) { shown.incrementAndGet(); }
        };
        // A load time of now makes the ad count as available.
        manager.loadTime = new Date().getTime();
        manager.showAdIfAvailable(activity, finished::incrementAndGet);
        // The second call comes while the first ad is still on screen, so it neither shows again
        // nor runs its completion callback.
        manager.showAdIfAvailable(activity, finished::incrementAndGet);
        assertEquals(1, shown.get());
        assertEquals(1, finished.get());
        // Dismissal runs the pending completion and drops the ad, so the same ad cannot be shown
        // twice.
        callback[0].onAdDismissedFullScreenContent();
        assertEquals(2, finished.get());
        assertNull(manager.appOpenAd);

        manager.appOpenAd = new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) { }
            public void show(Activity a) { shown.incrementAndGet(); }
        };
        // 4 × 3,600,000 = 14,400,000 ms; one millisecond past that limit, the ad counts as
        // expired.
        manager.loadTime = new Date().getTime() - 4 * 3600000L - 1;
        assertFalse("expired after four hours", manager.isAdAvailable());
    }
}
