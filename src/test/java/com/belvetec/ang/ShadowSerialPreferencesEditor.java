package com.belvetec.ang;

import android.app.QueuedWork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Test support, named in robolectric.properties: SharedPreferences writes run one at a time, as in
 * Robolectric's legacy looper mode. Firebase's background threads outlive a test; when two of them
 * commit at once, the second write waits in QueuedWork, whose pending work Robolectric drops at the
 * test's end, and that thread then holds Firebase's locks for good, so that a later test hangs.
 */
@Implements(className = "android.app.SharedPreferencesImpl$EditorImpl", isInAndroidSdk = false)
public class ShadowSerialPreferencesEditor {
    private static final String EDITOR = "android.app.SharedPreferencesImpl$EditorImpl";
    private static final Object lock = new Object();

    @RealObject
    Object realObject;

    @Implementation
    protected boolean commit() {
        synchronized (lock) {
            return Shadow.directlyOn(realObject, EDITOR, "commit");
        }
    }

    @Implementation
    protected void apply() {
        synchronized (lock) {
            Shadow.directlyOn(realObject, EDITOR, "apply");
            QueuedWork.waitToFinish();
        }
    }
}
