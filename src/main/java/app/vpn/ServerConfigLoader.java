package app.vpn;

import android.content.Context;

/** The OpenVPN server list of the high-filtered mode (protocolType 1), stored as ServerManager stores. */
public class ServerConfigLoader {
    public final Context context;

    public ServerConfigLoader(Context context) {
        this.context = context;
    }

    public void refreshServers() {
        new ServerManager(context).loadServers("/openvpn/filtered.json");
    }
}
