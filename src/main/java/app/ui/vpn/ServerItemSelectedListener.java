package app.ui.vpn;

import android.view.View;
import android.widget.AdapterView;

import com.valtavo.MainActivity2;

import app.vpn.AppState;

public final class ServerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity2 activity;

    public ServerItemSelectedListener(MainActivity2 mainActivity2) {
        this.activity = mainActivity2;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        MainActivity2 mainActivity2 = this.activity;
        // The selected position is kept in retryCount.
        mainActivity2.retryCount = i;
        // Selections made before initialized is set, such as the one a spinner reports when first
        // laid out, show no ad.
        if (mainActivity2.initialized) {
            AppState.showInterstitial(600);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
