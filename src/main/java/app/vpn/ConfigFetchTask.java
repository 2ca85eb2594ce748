/*
 * Runs one download off the main thread, then hands the text to the OpenVPN starter on the main
 * thread.
 */
package app.vpn;

import android.os.AsyncTask;

import com.utils.MyApplication;
import com.valtavo.MainActivity2;

/** protocolType 4: GETs the OpenVPN config and starts it with the dt.blinkt engine. */
public class ConfigFetchTask extends AsyncTask<String, Void, String> {
    public final MainActivity2 activity;

    public ConfigFetchTask(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return ServerManager.fetch(activity, "/openvpn/type4.ovpn");
        } catch (Exception e) {
            e.printStackTrace();
            // A null result carries the failure on to onPostExecute.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String config) {
        try {
            // Only exceptions thrown by startVpn reset the connection screen; a null config from a
            // failed fetch is still passed in.
            dt.blinkt.openvpn.OpenVpnApi.startVpn(MyApplication.instance, config, "Fast Server", "", "");
        } catch (Exception e) {
            activity.resetConnectionUi();
        }
    }
}
