/* Stand-in for the second OpenVPN engine (native, not served): the de.blinkt.openvpn stand-in with its own
 * VpnStatus listeners. */
package dt.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_NOTCONNECTED
}
