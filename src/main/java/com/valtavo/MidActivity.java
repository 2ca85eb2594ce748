/*
 * Shows the search screen. It inflates activity_mid and keeps the animation, the server layout and
 * the status text in public fields. It then plays the animation and starts a ServerSearchTimer
 * that is given this activity.
 */
package com.valtavo;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.belvetec.ang.R;

import app.ui.vpn.ServerSearchTimer;

/** The "server found" screen: the search animation until ServerSearchTimer reveals the server. */
public class MidActivity extends AppCompatActivity {
    public LottieAnimationView searchAnimation;
    public LinearLayout serverLayout;
    public TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mid);
        searchAnimation = findViewById(R.id.searchAnimation);
        serverLayout = findViewById(R.id.serverLayout);
        statusText = findViewById(R.id.statusText);
        searchAnimation.playAnimation();
        // Started last, so the public fields are already assigned when the timer receives this
        // activity.
        new ServerSearchTimer(this).start();
    }
}
