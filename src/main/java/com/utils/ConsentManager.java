/*
 * Wraps the User Messaging Platform's ConsentInformation for a context and reports from it whether
 * ads may be requested. The static instance is shared and is created by callers such as AdLoader2.
 */
package com.utils;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/** The user's ad consent, from the User Messaging Platform. */
public final class ConsentManager {
    public static ConsentManager instance;
    public final ConsentInformation consentInformation;

    public ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public final boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
}
