package app.ui.vpn;

import guidelistener.DismissListener;

/** Dismiss listener of the last guide: nothing follows it. */
public final class GuideDialogCallback implements DismissListener {
    @Override
    public final void onDismiss() {
    }
}
