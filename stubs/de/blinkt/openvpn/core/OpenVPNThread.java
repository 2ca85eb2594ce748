/* Stand-in for the OpenVPN engine (native, not served): it reads the config's "remote HOST PORT", reports
 * CONNECTING, then CONNECTED when that host answers a TCP connect, else NOPROCESS. */
package de.blinkt.openvpn.core;

import com.belvetec.ang.R;

public class OpenVPNThread {
    public static void stop() {
        OpenVPNService.stopRunning(OpenVPNService.class);
        VpnStatus.updateStateString("NOPROCESS", "", R.string.Disconnected, ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
