package app.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The OpenVPN server list of the normal mode, from the server at the "srv2" setting (README: HTTP
 * paths and JSON), and the configs downloaded for it.
 */
public class ServerManager {
    /** One client for every fetch, so that its connection pool and threads are shared. */
    private static final OkHttpClient client = new OkHttpClient();
    public final Context context;
    public final SharedPreferences prefs;

    public ServerManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** GETs a path of the server at "srv2" (Base64, decoded as MainActivity2 decodes it). */
    public static String fetch(Context context, String path) throws Exception {
        String srv2 = PreferenceManager.getDefaultSharedPreferences(context).getString("srv2", "aHR0cHM6Ly9iYWJ1ZGxpdGUuY29t");
        String url = new String(Base64.decode(srv2, Base64.DEFAULT)).trim() + path;
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Fetches a server list and stores it; a failed fetch keeps what is stored. */
    void loadServers(String path) {
        try {
            JSONArray servers = new JSONArray(fetch(context, path));
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                editor.putInt("type" + i, server.optInt("type", 1))
                        .putString("hoast" + i, server.getString("hoast"))
                        .putString("user" + i, server.optString("user"))
                        .putString("pass" + i, server.optString("pass"))
                        .putString("flag" + i, server.optString("flag", "us"))
                        .putString("city" + i, server.optString("city"));
            }
            editor.putInt("config_count", servers.length()).putInt("b_count", servers.length()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadServers() {
        loadServers("/openvpn/servers.json");
    }

    public void saveServerConfig(String config, int index) {
        prefs.edit().putString("link" + index, config).commit();
    }
}
