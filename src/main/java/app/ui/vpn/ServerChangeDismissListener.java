/*
 * Runs when an earlier guide step is dismissed and chains the next one: a guide dialog anchored on
 * the server selector image that explains how to change servers. The step is skipped when the
 * saved protocolType is 3, and its own dismissal is passed on to GuideDialogCallback.
 */
package app.ui.vpn;

import android.widget.ImageView;

import com.belvetec.ang.R;
import com.valtavo.MainActivity2;

import guide.GuideDialog;
import guidelistener.DismissListener;

public final class ServerChangeDismissListener implements DismissListener {
    public final MainActivity2 activity;

    public ServerChangeDismissListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        if (this.activity.prefs.getInt("protocolType", 0) != 3) {
            String hints = this.activity.getString(R.string.servers_change1);
            ImageView anchor = this.activity.selectorImage;
            GuideDialogCallback callback = new GuideDialogCallback();
            GuideDialog guideDialog = new GuideDialog(this.activity, anchor);
            // gravity, dismissType and pointerType are numeric settings handed straight to
            // GuideDialog.
            guideDialog.gravity = 1;
            guideDialog.dismissType = 3;
            guideDialog.pointerType = 1;
            guideDialog.setTitle("Servers");
            if (hints != null) {
                guideDialog.setContentText(hints);
            }
            guideDialog.dismissListener = callback;
            // The dismiss listener is assigned before showGuide, so the next step is set up before
            // the dialog can be closed.
            guideDialog.showGuide();
        }
    }
}
