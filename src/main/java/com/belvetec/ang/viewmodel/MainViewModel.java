/*
 * Keeps the main screen's server list, loaded through MmkvManager, and turns the service's delay
 * results into text for the screen. testCurrentServerRealPing only sends the request to the
 * service. The answer comes back as a broadcast on ACTION_ACTIVITY, which the receiver hears only
 * after startListenBroadcast has registered it. The receiver then publishes the result text in
 * updateTestResultAction and passes the raw delay to a ConnectCheckRunnable on the main thread.
 */
package com.belvetec.ang.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belvetec.ang.util.MessageUtil;
import com.belvetec.ang.util.MmkvManager;
import com.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import app.ui.vpn.ConnectCheckRunnable;
import app.vpn.AppState;

/** The main screen's V2Ray servers and the results that the V2Ray service sends back. */
public class MainViewModel extends AndroidViewModel {
    /**
     * Holds "-1" for a failed measurement or the delay followed by "ms", e.g. a delay of 120 gives
     * "120ms".
     */
    private final MutableLiveData<String> updateTestResultAction = new MutableLiveData<>();
    private final List<String> serversCache = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts carrying any other message key are ignored.
            if (intent.getIntExtra("key", 0) != MessageUtil.MSG_MEASURE_DELAY_SUCCESS) {
                return;
            }
            // The content extra must be a Long. A value of -1 is treated as failure: it gets no
            // "ms" suffix and leaves serverFound as it was.
            long delay = (Long) intent.getSerializableExtra("content");
            // setValue is allowed here because onReceive runs on the main thread for a receiver
            // registered without a Handler.
            updateTestResultAction.setValue(delay == -1 ? "-1" : delay + "ms");
            if (delay != -1) {
                AppState.serverFound = true;
            }
            // The runnable gets the raw delay, -1 included, and runs after this receiver has
            // returned.
            new Handler(Looper.getMainLooper()).post(new ConnectCheckRunnable(MyApplication.mainActivity, delay));
        }
    };

    public MainViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<String> getUpdateTestResultAction() {
        return updateTestResultAction;
    }

    /**
     * Returns the live cache, which reloadServerList refills in place.
     */
    public List<String> getServersCache() {
        return serversCache;
    }

    public void startListenBroadcast() {
        IntentFilter filter = new IntentFilter(MessageUtil.ACTION_ACTIVITY);
        // The export flag exists from Android 13 on; RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(receiver, filter);
        }
    }

    /**
     * Only stores the config; the cache keeps its old contents until reloadServerList runs.
     */
    public void appendCustomConfigServer(String config) {
        MmkvManager.INSTANCE.encodeServerConfig(config);
    }

    public void reloadServerList() {
        // Clearing first makes a reload replace the list instead of adding duplicates. The first
        // entry becomes the selected server, and an empty list leaves the selection unchanged.
        serversCache.clear();
        serversCache.addAll(MmkvManager.INSTANCE.decodeServerList());
        if (!serversCache.isEmpty()) {
            MmkvManager.INSTANCE.setSelectServer(serversCache.get(0));
        }
    }

    /**
     * The result arrives later through the receiver, so startListenBroadcast must have run before
     * this call.
     */
    public void testCurrentServerRealPing() {
        MessageUtil.INSTANCE.sendMsg2Service(getApplication(), MessageUtil.MSG_MEASURE_DELAY, "");
    }
}
