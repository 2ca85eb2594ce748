package com.dorrefen.mci.vpn;

/** Transport of the tunnel's packets after the handshake. */
public enum Protocol {
    PROTOCOL_TCP,
    PROTOCOL_UDP
}
