/* Stand-in for the second OpenVPN engine (native, not served): the de.blinkt.openvpn stand-in with its own
 * VpnStatus listeners. */
package dt.blinkt.openvpn;

import android.content.Context;

import dt.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {
    public static void startVpn(Context context, String config, String country, String user, String pass) {
        de.blinkt.openvpn.OpenVpnApi.start(context, OpenVPNService.class, config);
    }
}
