/*
 * Drives MidActivity's search screen for up to 15 seconds, checking AppState.serverFound every
 * second. Whether the flag turns true or time runs out, onFinish plays the found animation, shows
 * the server layout and sets the found-server text.
 */
package app.ui.vpn;

import android.os.CountDownTimer;
import android.view.View;

import com.belvetec.ang.R;
import com.valtavo.MidActivity;

import app.vpn.AppState;

public final class ServerSearchTimer extends CountDownTimer {
    public final MidActivity activity;

    public ServerSearchTimer(MidActivity activity) {
        super(15000L, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        this.activity.searchAnimation.setAnimation("search2.json");
        this.activity.searchAnimation.playAnimation();
        this.activity.serverLayout.setVisibility(View.VISIBLE);
        this.activity.statusText.setText(this.activity.getString(R.string.found_server));
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // cancel() after the early onFinish keeps the timer from running it again at the 15 second
        // mark.
        if (AppState.serverFound) {
            onFinish();
            cancel();
        }
    }
}
