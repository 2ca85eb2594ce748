/*
 * Receives VPN state changes from the de.blinkt status reporter and shows them on MainActivity2's
 * shared power animation and status label. Each callback is moved to the UI thread before it
 * touches views. NOPROCESS and Exiting show the disconnected animation, and CONNECTED shows the
 * connected one, both stopped at frame 0; every other state only shows its localized message. On
 * CONNECTED after initialization, the activity's init delay starts and an interstitial may be
 * requested.
 */
package app.ui.vpn;

import android.content.Intent;

import com.utils.MyApplication;
import com.belvetec.ang.R;
import com.valtavo.MainActivity2;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import app.vpn.AppState;

public final class VpnStateListener implements VpnStatus.StateListener {
    public final MainActivity2 activity;

    public VpnStateListener(MainActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Connected profile ids are ignored; only the state strings drive the UI.
     */
    @Override
    public final void setConnectedVPN(String uuid) {
    }

    @Override
    public final void updateState(final String state, String logMessage, final int localizedResId, ConnectionStatus level, Intent intent) {
        // Status callbacks can arrive off the main thread, but views must be changed on it.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // localizedResId is a string resource id. It is shown first and replaced only for
                // the disconnected and connected states.
                MainActivity2.statusText.setText(VpnStateListener.this.activity.getString(localizedResId));
                // The comparisons are case-sensitive, so the state names must match exactly what
                // the reporter sends.
                if (state.equals("NOPROCESS") || state.equals("Exiting")) {
                    MainActivity2.powerAnimation.setAnimation("power-button2.json");
                    MainActivity2.statusText.setText(VpnStateListener.this.activity.getString(R.string.Disconnected));
                    MainActivity2.powerAnimation.cancelAnimation();
                    MainActivity2.powerAnimation.setFrame(0);
                } else if (!state.equals("CONNECTED")) {
                    return;
                } else {
                    MainActivity2.powerAnimation.setAnimation("power-button.json");
                    MainActivity2.statusText.setText(VpnStateListener.this.activity.getString(R.string.Connected));
                    MainActivity2.powerAnimation.cancelAnimation();
                    MainActivity2.powerAnimation.setFrame(0);
                    // A connection made before the activity finished initializing only updates the
                    // button and label.
                    if (!VpnStateListener.this.activity.initialized) {
                        return;
                    }
                    VpnStateListener.this.activity.startInitDelay();
                    // The ad is skipped unless the app is high-filtered or the saved RunN count is
                    // above 2. For example, RunN 2 without filtering returns here, while RunN 3
                    // shows the interstitial.
                    if (!MyApplication.instance.isHighFiltered() && VpnStateListener.this.activity.prefs.getInt("RunN", 0) <= 2) {
                        return;
                    }
                    AppState.showInterstitial(300);
                }
            }
        });
    }
}
