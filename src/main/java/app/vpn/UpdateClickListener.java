package app.vpn;

import android.content.DialogInterface;

import com.valtavo.MainActivity2;

/**
 * Opens the update: a "p_"-prefixed V_ names the package to open, otherwise it is this app; V_pn_
 * and V_pn_check are the link and the check that openStoreLink takes.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity2 activity;
    public final String theV;
    public final String theVPN;
    public final String condition;

    public UpdateClickListener(MainActivity2 activity, String theV, String theVPN, String condition) {
        this.activity = activity;
        this.theV = theV;
        this.theVPN = theVPN;
        this.condition = condition;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String pn = theV.startsWith("p_") ? theV.substring(2) : activity.getPackageName();
        AppUtils.openStoreLink(activity, pn, theVPN, condition);
    }
}
