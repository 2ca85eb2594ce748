/*
 * Parses the tunnel config JSON into a protocol and a list of servers, kept in the order they are
 * given. Any exception, including one from a null config, is caught: parseError is set and
 * config_parse_exception with the exception message is logged. Servers parsed before the failure
 * stay in the list.
 */
package com.dorrefen.mci.vpn.util;

import com.dorrefen.mci.vpn.Protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tunnel service's config: {"protocol":"tcp"|"udp","server_list":[{"country","ip","port",
 * "landingCountry"}]}. A null or broken config sets parseError.
 */
public class ServerConfig {
    /**
     * True only when the constructor caught an exception.
     */
    public boolean parseError;
    public Protocol protocol = Protocol.PROTOCOL_TCP;
    /**
     * Filled only by the constructor; an empty server_list array leaves it empty without an error.
     */
    public final List<VpnServer> servers = new ArrayList<>();

    public static class VpnServer {
        public String country;
        public String ip;
        public int port;
        public String landingCountry;
    }

    /**
     * The logger must not be null when parsing fails, because the failure is logged to it.
     */
    public ServerConfig(String config, Logger logger) {
        try {
            JSONObject json = new JSONObject(config);
            // Any other protocol value, or no protocol at all, keeps TCP; the match ignores case,
            // so "UDP" also selects UDP.
            if ("udp".equalsIgnoreCase(json.optString("protocol"))) {
                protocol = Protocol.PROTOCOL_UDP;
            }
            // server_list, ip and port are required and throw when absent, which fails the whole
            // parse. country and landingCountry fall back to empty strings.
            JSONArray list = json.getJSONArray("server_list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                VpnServer server = new VpnServer();
                server.country = item.optString("country");
                server.ip = item.getString("ip");
                server.port = item.getInt("port");
                server.landingCountry = item.optString("landingCountry");
                servers.add(server);
            }
        } catch (Exception e) {
            parseError = true;
            logger.log("config_parse_exception," + e.getMessage());
        }
    }
}
