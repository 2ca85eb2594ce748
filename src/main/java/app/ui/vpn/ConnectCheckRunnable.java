/*
 * Acts on one server's delay test. A fast enough result ends the search and opens MidActivity.
 * Otherwise the shared MainActivity2.serverIndex advances and connectV2Ray is retried with the new
 * index a second later. The activity's connectionStopped flag is the shared state: it is set when
 * a server is accepted and checked before each retry, so a stopped search does not reconnect.
 */
package app.ui.vpn;

import android.content.Intent;
import android.os.Handler;

import com.belvetec.ang.R;
import com.valtavo.MainActivity2;
import com.valtavo.MidActivity;

public final class ConnectCheckRunnable implements Runnable {
    public final MainActivity2 activity;
    /**
     * Delay in milliseconds, where -1 counts as no result. Because the value is a boxed Long, a
     * null here would throw on unboxing in run().
     */
    public final Long delayMillis;

    public ConnectCheckRunnable(MainActivity2 activity, Long delayMillis) {
        this.activity = activity;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        // A measured delay below 4 seconds counts as a working server; otherwise the next one is tried.
        if (this.delayMillis != -1 && this.delayMillis < 4000) {
            // Only the first good result acts, and setting the flag also stops any retry already
            // queued by an earlier failure.
            if (!this.activity.connectionStopped) {
                this.activity.connectionStopped = true;
                Intent intent = new Intent(this.activity, MidActivity.class);
                this.activity.startActivity(intent);
                // Two seconds later the power button is reset to its connected animation at frame
                // 0 and the label reads Connected.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        MainActivity2.powerAnimation.setAnimation("power-button.json");
                        MainActivity2.statusText.setText(R.string.Connected);
                        MainActivity2.powerAnimation.cancelAnimation();
                        MainActivity2.powerAnimation.setFrame(0);
                    }
                }, 2000L);
                return;
            }
        }
        // Each failure moves on to the next server. For example, if index 2 fails, index 3 is
        // tried after 1000 ms unless the search was stopped in between.
        MainActivity2.serverIndex++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                MainActivity2 mainActivity = ConnectCheckRunnable.this.activity;
                if (!mainActivity.connectionStopped) {
                    mainActivity.connectV2Ray(MainActivity2.serverIndex);
                }
            }
        }, 1000L);
    }
}
