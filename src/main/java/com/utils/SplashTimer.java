/*
 * Counts down five seconds in one-second ticks, publishing the remaining whole seconds in
 * SplashActivity.secondsLeft. When the countdown ends, it asks the app-open ad manager to show an
 * ad with a SplashCallback. If SplashActivity.ready is still false at that moment, it also starts
 * a SplashWaitThread for the activity.
 */
package com.utils;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

import app.vpn.SplashWaitThread;

/** Five-second splash countdown; shows the app-open ad when it ends. */
public final class SplashTimer extends CountDownTimer {
    public final SplashActivity activity;

    public SplashTimer(SplashActivity activity) {
        super(5000, 1000);
        this.activity = activity;
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        // toSeconds truncates, so adding 1 rounds up: 4300 ms left gives 4 + 1 = 5, and 900 ms
        // gives 0 + 1 = 1.
        SplashActivity.secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        SplashActivity.secondsLeft = 0;
        MyApplication myApp = (MyApplication) this.activity.getApplication();
        myApp.appOpenAdManager.showAdIfAvailable(this.activity, new SplashCallback());

        // ready is read once, at the end of the countdown; a callback that sets it later does not
        // stop the thread started here.
        if (!SplashActivity.ready) {
            new SplashWaitThread(this.activity).start();
        }
    }
}
