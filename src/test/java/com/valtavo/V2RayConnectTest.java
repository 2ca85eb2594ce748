/*
 * Drives MainActivity2's connect flow under Robolectric. A LocalServer serves package lists at
 * /v2ray/package1.json, a loopback ServerSocket acts as a reachable server, and closedPort gives
 * an unreachable one. Each test calls connect, then run passes started-service intents to a
 * V2RayVpnService and idles the main looper until the status text reaches the expected string,
 * recording every status it sees. setUp has to come first because it writes protocolType 0 and
 * selected 1 and builds the view model. The last two tests cover share-link import with the
 * fragment preference, and MidActivity's delayed reveal.
 */
package com.valtavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.belvetec.ang.LocalServer;
import com.belvetec.ang.R;
import com.belvetec.ang.service.V2RayVpnService;
import com.belvetec.ang.util.AngConfigManager;
import com.belvetec.ang.util.MmkvManager;
import com.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.vpn.AppState;

@RunWith(RobolectricTestRunner.class)
public class V2RayConnectTest {
    private final Application app = MyApplication.instance;
    private LocalServer server;
    private ServerSocket listening;
    private ServiceController<V2RayVpnService> service;
    private MainActivity2 activity;
    private final Set<String> statuses = new LinkedHashSet<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().asSrv2();
        // Port 0 lets the system pick a free port. The kernel completes TCP handshakes into the
        // backlog of 50 even though accept is never called, so a connect to this port succeeds.
        listening = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        MyApplication.instance.setHighFiltered(true);
        activity = Screens.mainBehindCheck();
        activity.prefs.edit().putInt("protocolType", 0).putInt("selected", 1).commit();
        activity.initViewModel();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        listening.close();
    }

    /**
     * Binds an ephemeral port and closes it on return, so a later connect to that port is normally
     * refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String vless(int port) {
        return "vless://0b7e6e52-1a1c-4d3c-9a3e-4a2f0f2d7f10@127.0.0.1:" + port + "?encryption=none&type=tcp#s" + port;
    }

    /** Runs the main looper and the started V2Ray service until the condition holds or 30 s pass. */
    private void run(java.util.function.BooleanSupplier done) throws Exception {
        // 300 rounds of 100 ms looper time come to about 30 s. The 10 ms real sleep lets
        // background threads progress. The loop stops quietly when time runs out, so the test's
        // asserts decide the outcome.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                // A new service is built for the first intent, or after the previous one stopped
                // itself. Otherwise the same instance gets another startCommand, with i as its
                // startId.
                if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                    service = Robolectric.buildService(V2RayVpnService.class, started).create();
                }
                service.startCommand(0, i);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // The LinkedHashSet keeps the first-seen order and drops repeats.
            statuses.add(MainActivity2.statusText.getText().toString());
        }
    }

    @Test
    public void connectMovesPastAClosedServerAndOpensMidActivity() throws Exception {
        String json = "{\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + closedPort() + "}]}}]}";
        // The body is a JSON array of two strings: a config whose outbound points at the closed
        // port, then a vless link to the listening port. The first server should fail and the
        // second should connect.
        server.bodies.put("/v2ray/package1.json", "[" + org.json.JSONObject.quote(json) + "," + org.json.JSONObject.quote(vless(listening.getLocalPort())) + "]");
        activity.connect();
        run(() -> activity.getString(R.string.Connected).equals(MainActivity2.statusText.getText().toString()));

        assertTrue(statuses.toString(), statuses.contains(activity.getString(R.string.Connecting) + " Package 2 ,server 1"));
        assertTrue(statuses.contains(activity.getString(R.string.Connecting) + " Package 2 ,server 2"));
        assertEquals("Connected", MainActivity2.statusText.getText().toString());
        assertEquals(MidActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppState.serverFound);
        // The loaded config names the listening port, which shows that the second entry was used.
        assertTrue(service.get().v2rayPoint.getConfigureFileContent().contains("\"port\":" + listening.getLocalPort()));
    }

    @Test
    public void everyServerFailingEndsInDisconnect2() throws Exception {
        // The only entry is unreachable, so every server fails.
        server.bodies.put("/v2ray/package1.json", "[" + org.json.JSONObject.quote(vless(closedPort())) + "]");
        activity.connect();
        run(() -> activity.getString(R.string.disconnect2).equals(MainActivity2.statusText.getText().toString()));
        assertEquals(activity.getString(R.string.disconnect2), MainActivity2.statusText.getText().toString());
        assertTrue(activity.connectionStopped);
    }

    @Test
    public void fetchFailureResetsTheScreen() throws Exception {
        // No body is registered, so the package fetch fails; hits still records that the request
        // was made.
        activity.connect();
        run(() -> activity.getString(R.string.Disconnected).equals(MainActivity2.statusText.getText().toString()));
        assertEquals("Disconnected", MainActivity2.statusText.getText().toString());
        assertTrue(server.hits.contains("/v2ray/package1.json"));
    }

    @Test
    public void shareLinksAreImportedWithTheirAddressAndMode3AddsTheFragment() throws Exception {
        // A vmess link is the Base64 text, without line breaks, of a JSON object holding address,
        // port, id and name.
        String vmess = "vmess://" + Base64.encodeToString("{\"add\":\"10.1.2.3\",\"port\":\"443\",\"id\":\"u\",\"ps\":\"m\"}".getBytes(), Base64.NO_WRAP);
        MmkvManager.INSTANCE.removeAllServer();
        // Newline-separated links are imported, and the return value counts those imported, here
        // 2.
        assertEquals(2, AngConfigManager.INSTANCE.importBatchConfig(vmess + "\ntrojan://pw@example.org:8443#t", "", false));
        StringBuilder all = new StringBuilder();
        for (String guid : MmkvManager.INSTANCE.decodeServerList()) {
            MmkvManager.INSTANCE.setSelectServer(guid);
            all.append(MmkvManager.INSTANCE.getSelectedConfig());
        }
        // The port "443", given as a string in the link, appears as the number 443 in the
        // generated config.
        assertTrue(all.toString(), all.toString().contains("\"address\":\"10.1.2.3\",\"port\":443"));
        assertTrue(all.toString().contains("\"address\":\"example.org\",\"port\":8443"));

        activity.prefs.edit().putBoolean("pref_fragment_enabled", true).commit();
        // The service is built without an intent and started with startId 1.
        V2RayVpnService running = Robolectric.buildService(V2RayVpnService.class).create().startCommand(0, 1).get();
        assertTrue(running.v2rayPoint.getConfigureFileContent().contains("\"dialerProxy\":\"fragment\""));
    }

    @Test
    public void midActivityRevealsTheServerWhenFoundBefore15s() {
        AppState.serverFound = false;
        MidActivity mid = Robolectric.buildActivity(MidActivity.class).setup().get();
        // After 2 s with serverFound false, the server layout is still hidden.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, mid.serverLayout.getVisibility());
        AppState.serverFound = true;
        // Setting the flag and idling 1 s more, 3 s in total and well under 15 s, reveals the
        // layout and the found_server text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, mid.serverLayout.getVisibility());
        assertEquals(mid.getString(R.string.found_server), mid.statusText.getText().toString());
    }
}
