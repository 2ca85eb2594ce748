/* Stand-in for the OpenVPN engine (native, not served): it reads the config's "remote HOST PORT", reports
 * CONNECTING, then CONNECTED when that host answers a TCP connect, else NOPROCESS. */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;

import com.belvetec.ang.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenVPNService extends VpnService {
    public static final String EXTRA_CONFIG = "config";
    private static final Map<Class<?>, OpenVPNService> running = new ConcurrentHashMap<>();
    private volatile boolean stopped;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running.put(getClass(), this);
        String config = intent == null ? "" : intent.getStringExtra(EXTRA_CONFIG);
        new Thread(() -> connect(config)).start();
        return START_NOT_STICKY;
    }

    /**
     * Unlike the OpenVPN library, whose service runs an OpenVPN tunnel, this stub only tries a 5 s
     * TCP connect to the first "remote HOST PORT" line and reports through VpnStatus.
     */
    void connect(String config) {
        report("CONNECTING", R.string.Connecting, "LEVEL_CONNECTING_NO_SERVER_REPLY_YET");
        Matcher remote = Pattern.compile("(?m)^\\s*remote\\s+(\\S+)\\s+(\\d+)").matcher(config == null ? "" : config);
        if (remote.find()) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(remote.group(1), Integer.parseInt(remote.group(2))), 5000);
                if (!stopped) report("CONNECTED", R.string.Connected, "LEVEL_CONNECTED");
                return;
            } catch (IOException | IllegalArgumentException e) {
                // the remote does not answer
            }
        }
        if (!stopped) report("NOPROCESS", R.string.Disconnected, "LEVEL_NOTCONNECTED");
        stopRunning(getClass());
    }

    /** Tells the listeners of this engine's VpnStatus. */
    protected void report(String state, int resId, String level) {
        VpnStatus.updateStateString(state, "", resId, ConnectionStatus.valueOf(level));
    }

    public static void stopRunning(Class<?> engine) {
        OpenVPNService service = running.remove(engine);
        if (service != null) {
            service.stopped = true;
            service.stopSelf();
        }
    }
}
