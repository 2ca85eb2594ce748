/*
 * Polls once a second whether a VPN network is active and updates MainActivity2's shared power
 * animation and status label. onTick ends the wait as soon as the VPN is up; otherwise onFinish
 * runs at expiry and shows either the connected or the disconnected state. An interstitial is
 * requested only on the connected path, and only while the app is not stopped.
 */
package app.ui.vpn;

import android.os.CountDownTimer;

import com.utils.MyApplication;
import com.belvetec.ang.R;
import com.valtavo.MainActivity2;

import app.vpn.AppState;
import app.vpn.AppUtils;

public final class ConnectStatusTimer extends CountDownTimer {
    public final MainActivity2 activity;

    public ConnectStatusTimer(MainActivity2 activity, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        try {
            if (AppUtils.isVpnNetworkActive(this.activity)) {
                MainActivity2.powerAnimation.setAnimation("power-button.json");
                MainActivity2.statusText.setText(this.activity.getString(R.string.Connected));
                MainActivity2.powerAnimation.cancelAnimation();
                // Both outcomes leave their animation parked on frame 44 rather than playing it.
                MainActivity2.powerAnimation.setFrame(44);
                if (!MyApplication.isStopped) {
                    AppState.showInterstitial(300);
                }
                return;
            }
            MainActivity2.statusText.setText(this.activity.getString(R.string.Disconnected));
            MainActivity2.powerAnimation.setAnimation("power-button2.json");
            MainActivity2.powerAnimation.cancelAnimation();
            MainActivity2.powerAnimation.setFrame(44);
            // The disconnected path also asks the activity to reset the rest of its connection UI.
            this.activity.resetConnectionUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        try {
            // When the VPN comes up early, onFinish shows the connected state immediately and
            // cancel() keeps the timer from calling it a second time.
            if (AppUtils.isVpnNetworkActive(this.activity)) {
                onFinish();
                cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
