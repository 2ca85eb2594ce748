/* Stand-in for the second OpenVPN engine (native, not served): the de.blinkt.openvpn stand-in with its own
 * VpnStatus listeners. */
package dt.blinkt.openvpn.core;

public class OpenVPNService extends de.blinkt.openvpn.core.OpenVPNService {
    @Override
    protected void report(String state, int resId, String level) {
        VpnStatus.updateStateString(state, "", resId, ConnectionStatus.valueOf(level));
    }
}
