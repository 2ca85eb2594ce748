/*
 * When the app-open ad flow reports it has finished, SplashActivity.ready is set only if the
 * application's current activity is a SplashActivity. If this happens before SplashTimer finishes,
 * the timer skips starting SplashWaitThread.
 */
package com.utils;

/** Implementation of {@link MyApplication.AdCallback}. */
public final class SplashReadyCallback implements MyApplication.AdCallback {
    public final MyApplication.AppOpenAdManager manager;

    public SplashReadyCallback(MyApplication.AppOpenAdManager appOpenAdManager) {
        this.manager = appOpenAdManager;
    }

    @Override
    public final void onFinished() {
        if (this.manager.application.currentActivity instanceof SplashActivity) {
            SplashActivity.ready = true;
        }
    }
}
