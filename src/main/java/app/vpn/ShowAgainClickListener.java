/*
 * Dialog button handler that writes showupdate as false, then closes the dialog.
 */
package app.vpn;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Keeps the update prompt away from now on. */
public final class ShowAgainClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences prefs;

    public ShowAgainClickListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit blocks until the write finishes, so the flag is saved before the dialog goes
        // away.
        prefs.edit().putBoolean("showupdate", false).commit();
        dialog.dismiss();
    }
}
