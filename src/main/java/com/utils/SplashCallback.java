package com.utils;

import android.os.Handler;
import android.os.Looper;

/** Ends the splash's app-open ad step: marks the splash ready and opens the main screen. */
public final class SplashCallback implements MyApplication.AdCallback {
    @Override
    public final void onFinished() {
        SplashActivity.ready = true;
        new Handler(Looper.getMainLooper()).post(() -> MyApplication.splashActivity.openMainActivity());
    }
}
