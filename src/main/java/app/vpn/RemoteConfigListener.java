package app.vpn;

import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.utils.MySetting2;
import com.utils.SplashActivity;

import java.util.Map;

/**
 * After a successful fetch, stores every remote config value as a string preference under its own
 * key and runs MySetting2 again; after a failure, keeps what is stored.
 */
public class RemoteConfigListener implements OnCompleteListener<Boolean> {
    public final SplashActivity activity;
    public final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigListener(SplashActivity activity, FirebaseRemoteConfig remoteConfig) {
        this.activity = activity;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        if (!task.isSuccessful()) return;
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (Map.Entry<String, FirebaseRemoteConfigValue> value : remoteConfig.getAll().entrySet()) {
            editor.putString(value.getKey(), value.getValue().asString());
        }
        editor.commit();
        new MySetting2(activity).execute("");
    }
}
