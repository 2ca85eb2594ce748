/*
 * Static helpers built on Android system services: checks for running VPN services and a VPN
 * network, package and class probes, and the store-link path used by house ads and promotions.
 * storeIntent builds the one intent that openStoreLink starts directly and showNotification wraps
 * in a PendingIntent, so both open the same target for the same pn, pn_ and check.
 * showDialogActivity passes those three values on to the promo screen instead.
 */
package app.vpn;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.belvetec.ang.R;
import com.belvetec.ang.service.V2RayVpnService;
import com.dorrefen.mci.vpn.PrivateVpnService;
import com.valtavo.PromoActivity;

import org.json.JSONObject;

public class AppUtils {

    /** One of the app's VPN services is running. */
    public static boolean isVpnRunning(Context context) {
        // Each check scans the running-service list again and stops at the first match. The two
        // OpenVPN service classes sit in different packages and are compared by full class name,
        // so both must be listed.
        return findRunningService(V2RayVpnService.class, context) != null
                || findRunningService(de.blinkt.openvpn.core.OpenVPNService.class, context) != null
                || findRunningService(dt.blinkt.openvpn.core.OpenVPNService.class, context) != null
                || findRunningService(PrivateVpnService.class, context) != null;
    }

    /** The active network goes through a VPN. */
    public static boolean isVpnNetworkActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When no capabilities are reported, the null check makes the answer false instead of
        // throwing.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static ActivityManager.RunningServiceInfo findRunningService(Class<?> service, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. On newer Android versions this list holds only
        // the caller's own services, which is all the VPN checks need.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the exact fully qualified name, so a subclass or a same-named class in
            // another package does not count.
            if (service.getName().equals(info.service.getClassName())) return info;
        }
        return null;
    }

    /** The class named by the Base64 text can be loaded. */
    public static boolean isDetected(String encodedClassName) {
        try {
            // Any failure here, whether bad Base64 or a class that cannot load or initialize,
            // reaches the Throwable catch and yields false.
            Class.forName(new String(Base64.decode(encodedClassName, Base64.DEFAULT)));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isAppNotInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** With check "1" the store page of pn, otherwise the link pn_. */
    static Intent storeIntent(String pn, String pn_, String check) {
        Intent intent = "1".equals(check)
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pn)).setPackage("com.android.vending")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(pn_));
        // NEW_TASK lets the intent start from a context that is not an activity, such as the
        // application or a notification.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens the store link; the store page on the web when no store app answers. */
    public static void openStoreLink(Context context, String pn, String pn_, String check) {
        try {
            context.startActivity(storeIntent(pn, pn_, check));
        } catch (ActivityNotFoundException e) {
            // The fallback always uses pn, even when check was not "1" and the failed intent was
            // the pn_ link. A second ActivityNotFoundException here is not caught and reaches the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pn)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** A notification with the message's title and content; tapping it opens the store link. */
    public static void showNotification(Context context, String msgData, String pn, String pn_, String check) throws Exception {
        // A malformed msgData throws JSONException before any notification work starts. A missing
        // title or content becomes an empty string through optString.
        JSONObject message = new JSONObject(msgData);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "promotions";
        // Channels exist only from Android O onward. Creating the same channel id again does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // pn.hashCode() serves as both the request code and the notification id. A later message
        // for the same pn therefore replaces the earlier notification, and UPDATE_CURRENT replaces
        // its intent too. A null pn throws here.
        PendingIntent open = PendingIntent.getActivity(context, pn.hashCode(), storeIntent(pn, pn_, check), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(pn.hashCode(), new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.global)
                .setContentTitle(message.optString("title"))
                .setContentText(message.optString("content"))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    /** Opens the promo dialog screen for the message. */
    public static void showDialogActivity(Context context, String msgData, String pn, String pn_, String check) {
        // The extras carry the raw message text and the link values under these four keys.
        context.startActivity(new Intent(context, PromoActivity.class)
                .putExtra("msgData", msgData).putExtra("pn", pn).putExtra("pn_", pn_).putExtra("check", check)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
