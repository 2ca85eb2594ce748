/*
 * Dialog button handler that only dismisses its dialog, whichever button index is passed.
 */
package app.vpn;

import android.content.DialogInterface;

/** Closes the update dialog. */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
