/*
 * Turns each share link into a minimal V2Ray config that holds the remarks and one outbound tagged
 * proxy, carrying the server's address and port. Each config is saved through
 * MmkvManager.encodeServerConfig.
 */
package com.belvetec.ang.util;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/** Imports share links into MmkvManager's store as V2Ray configs. */
public final class AngConfigManager {
    public static final AngConfigManager INSTANCE = new AngConfigManager();

    /** One link per line (vmess, vless, trojan, ss); returns how many were imported. */
    public final int importBatchConfig(String servers, String subid, boolean append) {
        int count = 0;
        // Splits on LF or CRLF. Blank or unknown lines fail in toConfig and are skipped, so the
        // count covers only saved configs.
        for (String line : servers.split("\\r?\\n")) {
            try {
                MmkvManager.INSTANCE.encodeServerConfig(toConfig(line.trim()).toString());
                count++;
            } catch (Exception e) {
                // not a share link this app knows
            }
        }
        return count;
    }

    static JSONObject toConfig(String link) throws Exception {
        // In a link without "://", indexOf gives -1 and substring throws, which the caller treats
        // as a skipped line.
        String scheme = link.substring(0, link.indexOf("://"));
        String rest = link.substring(scheme.length() + 3);
        String address, remarks;
        int port;
        if (scheme.equals("vmess")) {
            // The vmess body is Base64 JSON, and only add, port and ps are read from it.
            JSONObject vmess = new JSONObject(new String(Base64.decode(rest, Base64.DEFAULT), "UTF-8"));
            address = vmess.getString("add");
            port = vmess.getInt("port");
            remarks = vmess.optString("ps");
        } else {
            if (scheme.equals("ss") && !rest.contains("@")) {
                // legacy form: Base64 of method:password@host:port, then #remarks
                int hash = rest.indexOf('#');
                String encoded = hash < 0 ? rest : rest.substring(0, hash);
                link = "ss://" + new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8") + (hash < 0 ? "" : rest.substring(hash));
            }
            Uri uri = Uri.parse(link);
            address = uri.getHost();
            // Uri.getPort gives -1 when the port is missing, and the next check rejects that.
            port = uri.getPort();
            remarks = uri.getFragment();
        }
        if (address == null || port <= 0) throw new IllegalArgumentException(link);
        String protocol = scheme.equals("ss") ? "shadowsocks" : scheme;
        JSONObject server = new JSONObject().put("address", address).put("port", port);
        // vmess and vless list servers under vnext; trojan and shadowsocks list them under
        // servers.
        JSONObject settings = new JSONObject().put(protocol.startsWith("v") ? "vnext" : "servers", new JSONArray().put(server));
        return new JSONObject().put("remarks", remarks == null ? "" : remarks)
                .put("outbounds", new JSONArray().put(new JSONObject().put("tag", "proxy").put("protocol", protocol).put("settings", settings)));
    }
}
