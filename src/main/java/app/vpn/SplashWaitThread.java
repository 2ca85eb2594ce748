package app.vpn;

import com.utils.SplashActivity;

/** Waits while the app-open ad is on screen, then opens the main screen from the splash. */
public class SplashWaitThread extends Thread {
    public final SplashActivity activity;

    public SplashWaitThread(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (!SplashActivity.ready) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
        activity.runOnUiThread(activity::openMainActivity);
    }
}
