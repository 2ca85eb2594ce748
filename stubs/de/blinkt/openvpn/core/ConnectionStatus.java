/* Stand-in for the OpenVPN engine (native, not served): it reads the config's "remote HOST PORT", reports
 * CONNECTING, then CONNECTED when that host answers a TCP connect, else NOPROCESS. */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_NOTCONNECTED
}
