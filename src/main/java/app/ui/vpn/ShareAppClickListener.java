/*
 * Bottom sheet action that shares a store link to this app, built from the running package name,
 * and then closes the sheet.
 */
package app.ui.vpn;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valtavo.MainActivity2;

public final class ShareAppClickListener implements View.OnClickListener {
    public final MainActivity2 activity;
    public final BottomSheetDialog dialog;

    public ShareAppClickListener(MainActivity2 activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The package name is appended at run time, so the link follows the installed application
        // id.
        MainActivity2.shareText(this.activity, "Hey check out this app at: https://play.google.com/store/apps/details?id=" + this.activity.getPackageName());
        this.dialog.dismiss();
    }
}
