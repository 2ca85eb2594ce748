/*
 * Tests of the launch path through SplashActivity: the launch counter RunN, the "limits" request
 * that goes only to a local HTTPS server at certain counts, the wait for an app-open ad before
 * MainActivity2 opens exactly once, and storing Firebase Remote Config values in preferences.
 * LocalServer plays the remote endpoints and records the paths it is asked for. Network work runs
 * off the main thread, so the helpers alternate between advancing the main looper and sleeping in
 * real time before they assert.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belvetec.ang.LocalServer;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Collections;
import java.util.Date;

import app.vpn.AppState;
import app.vpn.RemoteConfigListener;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The application's default preferences, the same store that the splash and the listener write
     * to.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);

    /** Requests other than Firebase's and the server list's: the limits request. */
    private static long limitsHits(LocalServer server) {
        return server.hits.stream().filter(p -> !p.startsWith("/v1/") && !p.startsWith("/openvpn/")).count();
    }

    /**
     * Starts the splash, then waits up to 40 × 200 ms of looper time for AppState.loaded and up to
     * 30 × 100 ms of real time for the expected number of limits hits. A final sleep and idle
     * deliver the callbacks that worker threads posted; a condition that never comes true lets the
     * assertions fail instead of hanging the test.
     */
    private SplashActivity launch(LocalServer limits, int expectedHits) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 40 && !AppState.loaded; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 30 && limitsHits(limits) < expectedHits; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void iconOpensMainScreenAfterTheSplashAndCountsTheLaunch() throws Exception {
        // A server playing the srv2 host over HTTPS; every path gets the same body.
        LocalServer limits = new LocalServer().forHttps().asSrv2();
        limits.bodies.put("*", "bGltaXRz");
        SplashActivity splash = launch(limits, 1);
        // Six seconds of looper time let the splash timer run out.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("start: splash shown, launch counted RunN=" + prefs.getInt("RunN", 0)
                + ", limits asked " + limitsHits(limits) + "x, interstitial load ended=" + AppState.loaded
                + ", ready=" + SplashActivity.ready + ", opened " + next.getComponent().getClassName());
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(SplashActivity.ready);
        // On a first launch, RunN goes from 0 to 1, and the limits body is stored verbatim as
        // mainStrkey.
        assertEquals(1, prefs.getInt("RunN", 0));
        assertEquals("bGltaXRz", prefs.getString("mainStrkey", null));

        // A second call finds the main screen already opened and starts nothing.
        splash.openMainActivity();
        assertNull("a second call opens nothing", shadowOf(splash).getNextStartedActivity());
        limits.stop();
    }

    @Test
    public void appOpenAdAtTheStartClosedAfterTheTimerStillOpensMainScreenOnce() throws Exception {
        // RunN is set to 1 so that this launch asks for no limits, since no server is running
        // here.
        prefs.edit().putInt("RunN", 1).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MyApplication.AppOpenAdManager manager = MyApplication.instance.appOpenAdManager;
        FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        manager.appOpenAd = new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) { callback[0] = c; }
            public void show(Activity a) { }
        };
        manager.loadTime = new Date().getTime();
        MyApplication.isAdShowing = false;
        // onStart shows the fake app-open ad over the splash.
        MyApplication.instance.onStart(splash);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Even after the timer, the splash waits while the ad stays open.
        assertFalse(SplashActivity.ready);

        // Dismissing the ad must open the main screen once, not once for the timer and once more
        // for the dismissal.
        callback[0].onAdDismissedFullScreenContent();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void limitsAreAskedOnlyEvery150thLaunch() throws Exception {
        LocalServer limits = new LocalServer().forHttps().asSrv2();
        prefs.edit().putInt("RunN", 1).commit();
        launch(limits, 1);
        // With a stored count of 1, no limits request is made; launch gives up its wait after
        // about three seconds.
        assertEquals(0, limitsHits(limits));
        prefs.edit().putInt("RunN", 150).commit();
        // A stored count of 150 triggers the request, as a count of 0 does in the first test; each
        // launch adds one, so 150 becomes 151.
        launch(limits, 1);
        assertEquals(1, limitsHits(limits));
        assertEquals(151, prefs.getInt("RunN", 0));
        limits.stop();
    }

    @Test
    public void remoteConfigValuesAreStoredOnSuccessAndKeptOnFailure() throws Exception {
        // Built but not set up, because the listener only needs the activity as a context.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        prefs.edit().putString("srv2", "kept").commit();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // A failed fetch task leaves the stored srv2 value untouched.
        new RemoteConfigListener(splash, remoteConfig).onComplete(Tasks.forException(new Exception("offline")));
        assertEquals("kept", prefs.getString("srv2", null));
        remoteConfig.setDefaultsAsync(Collections.singletonMap("srv2", "fromRemote"));
        // setDefaultsAsync completes on another thread, so this polls up to 100 × 20 ms until the
        // new default can be read.
        for (int i = 0; i < 100 && !remoteConfig.getString("srv2").equals("fromRemote"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A successful task copies the remote srv2 value into preferences.
        new RemoteConfigListener(splash, remoteConfig).onComplete(Tasks.forResult(true));
        assertEquals("fromRemote", prefs.getString("srv2", null));
    }
}
