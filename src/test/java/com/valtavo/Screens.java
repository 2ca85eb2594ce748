/*
 * Builds a MainActivity2 under Robolectric whose onCreate is expected to throw, then does its
 * setup by hand: layout, default preferences, the ad container and the two static views that tests
 * read.
 */
package com.valtavo;

import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.belvetec.ang.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: MainActivity2 set up behind its package check. */
public class Screens {
    public static MainActivity2 mainBehindCheck() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class);
        MainActivity2 activity = controller.get();
        try {
            // create() must throw a RuntimeException here; if it returns normally, fail ends the
            // test.
            controller.create();
            fail("onCreate passed the package check");
        } catch (RuntimeException expected) {
        }
        activity.setContentView(R.layout.activity_main2);
        activity.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.adContainer = activity.findViewById(R.id.FrameLayoutAd);
        // statusText and powerAnimation are static, so each call points them at this activity's
        // views and replaces those of any earlier activity.
        MainActivity2.statusText = activity.findViewById(R.id.TextView4);
        MainActivity2.powerAnimation = activity.findViewById(R.id.lottie);
        return activity;
    }
}
