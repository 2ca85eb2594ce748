/*
 * Inflates the activity_main2, country list item and nav view bindings under Robolectric and
 * checks that each view the test reads from them is present, so a layout that drops one of these
 * ids fails here.
 */
package com.belvetec.ang;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.belvetec.ang.databinding.ActivityMain2Binding;
import com.belvetec.ang.databinding.CountryListItemBinding;
import com.belvetec.ang.databinding.NavViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application keeps the app's own Application class from starting during this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutBindingTest {
    @Test
    public void layoutsHoldEveryViewTheirBindingsNeed() {
        // Wrapping the application in AppTheme lets theme attributes in the layouts resolve during
        // inflation.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ActivityMain2Binding main = ActivityMain2Binding.inflate(inflater);
        assertNotNull(main.lottie);
        assertNotNull(main.tabBar);
        assertNotNull(CountryListItemBinding.inflate(inflater).txtPing);
        assertNotNull(NavViewBinding.inflate(inflater).navView);
    }
}
