/*
 * Dialog button handler that asks the system, for MainActivity2, for permission to post
 * notifications.
 */
package app.ui.vpn;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.valtavo.MainActivity2;

public final class NotificationPermissionListener implements DialogInterface.OnClickListener {
    public final MainActivity2 activity;

    public NotificationPermissionListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Request code 100 identifies this request in the activity's permission result callback.
        ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
    }
}
