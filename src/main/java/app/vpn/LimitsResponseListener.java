/*
 * Volley success callback that saves the trimmed response text into default preferences, keeping
 * any earlier value when the text is empty.
 */
package app.vpn;

import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.utils.SplashActivity;

/** A non-empty limits text is the override config, stored as "mainStrkey". */
public class LimitsResponseListener implements Response.Listener<String> {
    public final SplashActivity activity;

    public LimitsResponseListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // Null or whitespace-only responses are ignored, so a blank reply never erases a stored
        // override.
        if (response != null && !response.trim().isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("mainStrkey", response.trim()).commit();
        }
    }
}
