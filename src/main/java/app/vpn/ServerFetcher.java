package app.vpn;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.utils.MyApplication;
import com.valtavo.MainActivity2;

import org.json.JSONArray;

/**
 * GETs the V2Ray configs of the selected package, stores them as "hoast"+i (newlines as the two
 * characters backslash n) and "config_count", then starts them from the first; a failed fetch
 * resets the screen.
 */
public class ServerFetcher extends AsyncTask<Void, Void, Boolean> {
    public final MainActivity2 activity;

    public ServerFetcher(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            SharedPreferences prefs = activity.prefs;
            String text = ServerManager.fetch(activity, "/v2ray/package" + prefs.getInt("selected", 0) + ".json");
            JSONArray configs = new JSONArray(text);
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < configs.length(); i++) {
                editor.putString("hoast" + i, configs.getString(i).replace("\n", "\\n"));
            }
            editor.putInt("config_count", configs.length()).commit();
            MyApplication.serverConfig = text;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean fetched) {
        if (fetched) {
            activity.connectV2Ray(-1);
        } else {
            activity.resetConnectionUi();
        }
    }
}
