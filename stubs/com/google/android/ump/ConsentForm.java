/* Stand-in for the User Messaging Platform (a consent service, not served): consent is never required, so ads may be requested and no form is shown. */
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
