/* Stand-in for the second OpenVPN engine (native, not served): the de.blinkt.openvpn stand-in with its own
 * VpnStatus listeners. */
package dt.blinkt.openvpn.core;

import com.belvetec.ang.R;

public class OpenVPNThread {
    public static void stop() {
        de.blinkt.openvpn.core.OpenVPNService.stopRunning(OpenVPNService.class);
        VpnStatus.updateStateString("NOPROCESS", "", R.string.Disconnected, ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
