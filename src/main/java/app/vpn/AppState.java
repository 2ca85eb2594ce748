package app.vpn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.utils.MyApplication;
import com.valtavo.MainActivity2;
import com.valtavo.ServerListActivity;

/**
 * App-wide state of the main screen: the ads that have been loaded and the state codes that
 * showInterstitial and setState act on (200 stop every VPN, 300 nothing more, 400 open the server
 * list, 600 store the chosen protocol and restart the main screen, 1100 a V2Ray search begins).
 */
public class AppState {
    /** Defaults of the values MySetting2.applyConfigValue stores, looked up by name. */
    public static String V_ = "0";
    public static String V_pn_ = "g";
    public static String V_pn_check = "0";
    public static int V_force;
    public static int V_again;
    public static int RandomBanner;
    public static int NumInterstitial;
    public static int RandomInterstitial;

    /** True once preload's interstitial load has ended, loaded or not. */
    public static boolean loaded;
    public static NativeAd nativeAd;
    public static InterstitialAd interstitialAd;
    /** True once the V2Ray delay test got an answer. */
    public static boolean serverFound;
    /** Starts at 4; each failed native ad load counts it down. */
    static int adRetryCount = 4;

    public static int getAdRetryCount() {
        return adRetryCount;
    }

    public static void preload(Context context) {
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("AInterstitial", "YOUR_INTERSTITIAL_AD_UNIT_ID").trim();
        InterstitialAd.load(context, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                loaded = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loaded = true;
            }
        });
    }

    /**
     * Shows the loaded interstitial, else a house one from the myInterstitial table, and runs
     * setState(code) when it closes; with neither, runs setState(code) at once.
     */
    public static void showInterstitial(int code) {
        MainActivity2 activity = MyApplication.mainActivity;
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            interstitialAd = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    setState(code);
                }
            });
            ad.show(activity);
            return;
        }
        try (Cursor row = MyApplication.database.rawQuery("SELECT pn, pn_, pn_check, title, content, btnOK, btnCancel FROM myInterstitial ORDER BY RANDOM() LIMIT 1", null)) {
            if (row.moveToFirst()) {
                String pn = row.getString(0), pn_ = row.getString(1), check = row.getString(2);
                new AlertDialog.Builder(activity)
                        .setTitle(row.getString(3))
                        .setMessage(row.getString(4))
                        .setPositiveButton(row.getString(5), (dialog, which) -> AppUtils.openStoreLink(activity, pn, pn_, check))
                        .setNegativeButton(row.getString(6), null)
                        .setOnDismissListener(dialog -> setState(code))
                        .show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setState(code);
    }

    public static void setState(int code) {
        MainActivity2 activity = MyApplication.mainActivity;
        if (code == 200) {
            activity.stopAllVpn();
        } else if (code == 400) {
            activity.startActivityForResult(new Intent(activity, ServerListActivity.class), 400);
        } else if (code == 600) {
            activity.prefs.edit().putInt("protocolType", activity.selectedProtocol).commit();
            if (AppUtils.isVpnRunning(activity)) {
                activity.resetConnectionUi();
                activity.stopAllVpn();
            }
            activity.startActivity(new Intent(activity, MainActivity2.class));
            activity.finish();
        } else if (code == 1100) {
            serverFound = false;
        }
    }
}
