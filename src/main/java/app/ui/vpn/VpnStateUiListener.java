/*
 * Mirrors VPN state changes from the dt.blinkt status reporter onto MainActivity2's shared power
 * animation and status label, using the same branching as VpnStateListener. Work is posted to the
 * UI thread. Only NOPROCESS, Exiting and CONNECTED change the animation, and only CONNECTED after
 * initialization starts the init delay and may request an interstitial.
 */
package app.ui.vpn;

import android.content.Intent;

import com.utils.MyApplication;
import com.belvetec.ang.R;
import com.valtavo.MainActivity2;

import dt.blinkt.openvpn.core.ConnectionStatus;
import dt.blinkt.openvpn.core.VpnStatus;

import app.vpn.AppState;

public final class VpnStateUiListener implements VpnStatus.StateListener {
    public final MainActivity2 activity;

    public VpnStateUiListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void setConnectedVPN(String uuid) {
    }

    @Override
    public final void updateState(final String state, String logMessage, final int localizedResId, ConnectionStatus level, Intent intent) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Every state first shows the message for its resource id, and only the two
                // branches below replace that text.
                MainActivity2.statusText.setText(VpnStateUiListener.this.activity.getString(localizedResId));
                // Both shutdown names lead to the disconnected animation held at frame 0.
                if (state.equals("NOPROCESS") || state.equals("Exiting")) {
                    MainActivity2.powerAnimation.setAnimation("power-button2.json");
                    MainActivity2.statusText.setText(VpnStateUiListener.this.activity.getString(R.string.Disconnected));
                    MainActivity2.powerAnimation.cancelAnimation();
                    MainActivity2.powerAnimation.setFrame(0);
                } else if (!state.equals("CONNECTED")) {
                    return;
                } else {
                    MainActivity2.powerAnimation.setAnimation("power-button.json");
                    MainActivity2.statusText.setText(VpnStateUiListener.this.activity.getString(R.string.Connected));
                    MainActivity2.powerAnimation.cancelAnimation();
                    MainActivity2.powerAnimation.setFrame(0);
                    // Before initialization finishes, a connection only updates the button and
                    // label.
                    if (!VpnStateUiListener.this.activity.initialized) {
                        return;
                    }
                    VpnStateUiListener.this.activity.startInitDelay();
                    // Without high filtering, an interstitial needs a saved RunN above 2. For
                    // example, RunN 1 returns here and RunN 4 reaches showInterstitial.
                    if (!MyApplication.instance.isHighFiltered() && VpnStateUiListener.this.activity.prefs.getInt("RunN", 0) <= 2) {
                        return;
                    }
                    AppState.showInterstitial(300);
                }
            }
        });
    }
}
