package com.utils;

import android.content.Context;

/** Tells the app-open ad manager whether ads may be requested, from the shared ConsentManager. */
public final class AdLoader2 {
    public static AdLoader2 instance;
    public final Context context;

    public AdLoader2(Context context) {
        this.context = context;
    }

    public final boolean canRequestAds() {
        if (ConsentManager.instance == null) {
            ConsentManager.instance = new ConsentManager(context);
        }
        return ConsentManager.instance.canRequestAds();
    }
}
