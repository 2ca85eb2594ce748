/* Stand-in for the V2Ray core (a native Go engine, not served): it holds the running config and
 * measures the delay as the real TCP connect time to the first outbound's address and port. */
package libv2ray;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

public class V2RayPoint {
    private volatile String config;

    public void runLoop(String config) {
        this.config = config;
    }

    public void stopLoop() {
        config = null;
    }

    public boolean getIsRunning() {
        return config != null;
    }

    public String getConfigureFileContent() {
        return config;
    }

    /** Milliseconds to connect to the outbound server, or -1 when that fails. */
    public long measureDelay() {
        try {
            JSONObject settings = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
            JSONObject server = (settings.has("vnext") ? settings.getJSONArray("vnext") : settings.getJSONArray("servers")).getJSONObject(0);
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 4000);
            }
            return (System.nanoTime() - start) / 1_000_000;
        } catch (Exception e) {
            return -1;
        }
    }
}
