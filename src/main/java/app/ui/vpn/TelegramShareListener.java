/*
 * Bottom sheet action that shares a fixed channel link as text through MainActivity2.shareText and
 * then dismisses the sheet.
 */
package app.ui.vpn;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valtavo.MainActivity2;

public final class TelegramShareListener implements View.OnClickListener {
    public final MainActivity2 activity;
    public final BottomSheetDialog dialog;

    public TelegramShareListener(MainActivity2 activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The sheet closes only after shareText returns, so an exception there would leave it
        // open.
        MainActivity2.shareText(this.activity, "https://t.me/example_channel");
        this.dialog.dismiss();
    }
}
