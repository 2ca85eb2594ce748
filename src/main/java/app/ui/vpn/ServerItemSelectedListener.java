/*
 * Stores the chosen spinner position as the activity's selectedProtocol and, once the activity is
 * initialized, requests an interstitial.
 */
package app.ui.vpn;

import android.view.View;
import android.widget.AdapterView;

import com.valtavo.MainActivity2;

import app.vpn.AppState;

public final class ServerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity2 activity;

    public ServerItemSelectedListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.selectedProtocol = position;
        // The initialized check stops the selection made during setup from triggering an ad; only
        // later choices do.
        if (this.activity.initialized) {
            AppState.showInterstitial(600);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
