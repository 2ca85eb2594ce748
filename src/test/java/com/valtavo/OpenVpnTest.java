/*
 * Connection tests that start the real OpenVPN service classes of both engine packages, de.blinkt
 * and dt.blinkt, against loopback sockets. LocalServer serves config downloads as the srv2 host,
 * and a bare ServerSocket is the remote end that the configs point at. MainActivity2.connect picks
 * an entry from preferences, may download its config, and asks for an engine service. runUntil
 * builds whichever service was asked for and polls the status text until it matches. setUp
 * registers each engine's state listener on the matching VpnStatus so that the status text follows
 * the engines.
 */
package com.valtavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.belvetec.ang.LocalServer;
import com.belvetec.ang.R;
import com.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.ui.vpn.VpnStateListener;
import app.ui.vpn.VpnStateUiListener;

@RunWith(RobolectricTestRunner.class)
public class OpenVpnTest {
    private LocalServer server;
    private ServerSocket remote;
    private MainActivity2 activity;
    private VpnService engine;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().asSrv2();
        // Port 0 takes any free port, with a backlog of 50, bound to loopback only.
        remote = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        activity = Screens.mainBehindCheck();
        // as onCreate's branches register them
        de.blinkt.openvpn.core.VpnStatus.addStateListener(new VpnStateListener(activity));
        dt.blinkt.openvpn.core.VpnStatus.addStateListener(new VpnStateUiListener(activity));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        remote.close();
    }

    private String config(int port) {
        // A minimal client config that sends the engine to the given loopback port.
        return "client\ndev tun\nremote 127.0.0.1 " + port + "\n";
    }

    private String status() {
        return MainActivity2.statusText.getText().toString();
    }

    /** Starts the engine service that the app asked for and waits for the expected status. */
    private void runUntil(int expected) throws Exception {
        // At most 100 rounds of a 50 ms sleep plus 100 ms of looper time; the final assertEquals
        // fails if the status never arrives.
        for (int i = 0; i < 100 && !activity.getString(expected).equals(status()); i++) {
            Intent started = shadowOf(MyApplication.instance).getNextStartedService();
            if (started != null) {
                // The engine class is taken from the started component, so the same loop works for
                // either engine.
                Class<? extends VpnService> type = (Class<? extends VpnService>) Class.forName(started.getComponent().getClassName());
                engine = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(activity.getString(expected), status());
    }

    private void highFilteredProtocol(int protocolType) {
        // High-filtered mode connects with the selected entry and the chosen protocol.
        MyApplication.instance.setHighFiltered(true);
        activity.prefs.edit().putInt("protocolType", protocolType).commit();
    }

    @Test
    public void type0ServerIsDownloadedSavedAndConnected() throws Exception {
        highFilteredProtocol(1);
        server.bodies.put("/conf/7.ovpn", config(remote.getLocalPort()));
        // The part before _@token2_ is downloaded, and the result is saved under "link" followed
        // by the id after the token, here link7.
        activity.prefs.edit().putInt("selected", 2).putInt("type2", 0).putString("hoast2", server.url() + "/conf/7.ovpn_@token2_7").commit();
        activity.connect();
        runUntil(R.string.Connected);
        assertEquals(config(remote.getLocalPort()), activity.prefs.getString("link7", null));
        assertTrue(engine instanceof de.blinkt.openvpn.core.OpenVPNService);
    }

    @Test
    public void failedDownloadKeepsTheSavedConfigAndStartsNothing() throws Exception {
        highFilteredProtocol(1);
        // Closing the socket leaves nothing listening, so the download fails: link7 keeps its old
        // value and no engine starts.
        remote.close();
        activity.prefs.edit().putInt("selected", 2).putInt("type2", 0).putString("link7", "saved")
                .putString("hoast2", "http://127.0.0.1:" + remote.getLocalPort() + "/conf/7.ovpn_@token2_7").commit();
        activity.connect();
        runUntil(R.string.Disconnected);
        assertEquals("saved", activity.prefs.getString("link7", null));
        assertNull(engine);
    }

    @Test
    public void directConfigConnectsAndARefusingRemoteEndsDisconnected() throws Exception {
        highFilteredProtocol(1);
        activity.prefs.edit().putInt("selected", 0).putInt("type0", 1).putString("hoast0", config(remote.getLocalPort())).commit();
        activity.connect();
        runUntil(R.string.Connected);

        // Keeps the now-closed port so that the new config is refused and the connection ends
        // Disconnected.
        int closed = remote.getLocalPort();
        remote.close();
        activity.prefs.edit().putString("hoast0", config(closed)).commit();
        activity.connect();
        runUntil(R.string.Disconnected);
    }

    @Test
    public void normalModePicksAmongTheFirstThree() throws Exception {
        // Five entries, of which only the first three have valid configs; six connects that all
        // reach Connected mean that normal mode never picked entry 3 or 4.
        activity.prefs.edit().putInt("config_count", 5).commit();
        for (int i = 0; i < 5; i++) {
            activity.prefs.edit().putInt("type" + i, 1).putString("hoast" + i, i < 3 ? config(remote.getLocalPort()) : "broken").commit();
        }
        for (int i = 0; i < 6; i++) {
            activity.connect();
            runUntil(R.string.Connected);
        }
    }

    @Test
    public void type4ConfigIsFetchedAndRunOnTheSecondEngine() throws Exception {
        highFilteredProtocol(4);
        // Protocol 4 fetches its config from the srv2 server's /openvpn/type4.ovpn and runs it on
        // the dt engine.
        server.bodies.put("/openvpn/type4.ovpn", config(remote.getLocalPort()));
        activity.connect();
        runUntil(R.string.Connected);
        assertTrue(engine instanceof dt.blinkt.openvpn.core.OpenVPNService);
    }

    @Test
    public void disconnectWhileRunningStopsTheEngine() throws Exception {
        activity.prefs.edit().putInt("type0", 1).putString("hoast0", config(remote.getLocalPort())).putInt("config_count", 1).commit();
        activity.connect();
        runUntil(R.string.Connected);
        // Lists the de engine as running so that isVpnRunning reports true.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(activity, de.blinkt.openvpn.core.OpenVPNService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        assertTrue(app.vpn.AppUtils.isVpnRunning(activity));
        // what the power button does while a VPN runs
        app.vpn.AppState.setState(200);
        runUntil(R.string.Disconnected);
        // State code 200 makes the engine stop itself.
        assertTrue(shadowOf(engine).isStoppedBySelf());
    }

    @Test
    public void hoastWithoutTheTokenStartsNothing() throws Exception {
        highFilteredProtocol(1);
        // A hoast without _@token2_ starts no service and sends no request to the server.
        activity.prefs.edit().putInt("selected", 0).putInt("type0", 0).putString("hoast0", server.url() + "/conf/1.ovpn").commit();
        activity.connect();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(MyApplication.instance).getNextStartedService());
        assertTrue(server.hits.isEmpty());
    }
}
