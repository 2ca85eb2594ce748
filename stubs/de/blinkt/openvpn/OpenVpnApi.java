/* Stand-in for the OpenVPN engine (native, not served): it reads the config's "remote HOST PORT", reports
 * CONNECTING, then CONNECTED when that host answers a TCP connect, else NOPROCESS. */
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {
    public static void startVpn(Context context, String config, String country, String user, String pass) {
        start(context, OpenVPNService.class, config);
    }

    /** Starts the given engine service with an inline config. */
    public static void start(Context context, Class<? extends OpenVPNService> service, String config) {
        if (config == null || config.trim().isEmpty()) throw new IllegalArgumentException("empty config");
        context.startService(new Intent(context, service).putExtra(OpenVPNService.EXTRA_CONFIG, config));
    }
}
