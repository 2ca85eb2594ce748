/*
 * On start, reads the selected config from MmkvManager and may rewrite it for TLS fragmentation.
 * It then runs the config in the core and opens a TUN interface routing all IPv4 traffic. A
 * receiver, registered for the service's whole life, handles ACTION_SERVICE: stop ends the core
 * loop and the service, and a delay request is measured and answered on ACTION_ACTIVITY. onDestroy
 * undoes the core loop, the tunnel and the receiver.
 */
package com.belvetec.ang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.belvetec.ang.util.MessageUtil;
import com.belvetec.ang.util.MmkvManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;

import libv2ray.V2RayPoint;

/**
 * Runs the selected V2Ray config in the core behind a VPN interface; answers the delay request and
 * the stop message of MessageUtil.
 */
public class V2RayVpnService extends VpnService {
    public final V2RayPoint v2rayPoint = new V2RayPoint();
    private ParcelFileDescriptor tunnel;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages without the "key" extra read as 0 and are ignored.
            int what = intent.getIntExtra("key", 0);
            if (what == MessageUtil.MSG_STATE_STOP) {
                v2rayPoint.stopLoop();
                stopSelf();
            } else if (what == MessageUtil.MSG_MEASURE_DELAY) {
                // measureDelay runs on its own thread so that the receiver, which runs on the main
                // thread, returns at once.
                new Thread(() -> MessageUtil.INSTANCE.sendMsg2UI(V2RayVpnService.this,
                        MessageUtil.MSG_MEASURE_DELAY_SUCCESS, v2rayPoint.measureDelay())).start();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(MessageUtil.ACTION_SERVICE);
        // From Android 13 onward the receiver must be flagged. NOT_EXPORTED fits because
        // MessageUtil addresses broadcasts to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String config = MmkvManager.INSTANCE.getSelectedConfig();
        if (config == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_fragment_enabled", false)) {
            config = withFragment(config);
        }
        // The core starts before the tunnel exists. If establish throws, the tunnel stays null and
        // the service keeps running.
        v2rayPoint.runLoop(config);
        try {
            tunnel = new Builder().setSession("v2ray").setMtu(1500)
                    .addAddress(InetAddress.getByName("26.26.26.1"), 30)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0).establish();
        } catch (Throwable e) {
            tunnel = null;
        }
        return START_STICKY;
    }

    /** Sends the proxy outbound through a "fragment" freedom outbound that splits the TLS hello. */
    static String withFragment(String config) {
        try {
            JSONObject json = new JSONObject(config);
            JSONArray outbounds = json.getJSONArray("outbounds");
            // Only the first outbound is treated as the proxy. A config without outbounds throws
            // and is returned unchanged.
            JSONObject proxy = outbounds.getJSONObject(0);
            JSONObject stream = proxy.optJSONObject("streamSettings");
            if (stream == null) {
                proxy.put("streamSettings", stream = new JSONObject());
            }
            // This replaces any sockopt the proxy already had.
            stream.put("sockopt", new JSONObject().put("dialerProxy", "fragment"));
            outbounds.put(new JSONObject().put("tag", "fragment").put("protocol", "freedom")
                    .put("settings", new JSONObject().put("fragment", new JSONObject()
                            .put("packets", "tlshello").put("length", "100-200").put("interval", "10-20"))));
            return json.toString();
        } catch (Exception e) {
            return config;
        }
    }

    @Override
    public void onDestroy() {
        v2rayPoint.stopLoop();
        try {
            if (tunnel != null) tunnel.close();
        } catch (Exception ignored) {
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
