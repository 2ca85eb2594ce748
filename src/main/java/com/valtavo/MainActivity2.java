/*
 * Main screen of a VPN client that starts and stops connections through several backends: V2Ray,
 * two OpenVPN libraries (de.blinkt and dt.blinkt) and PrivateVpnService, chosen by the integer
 * "protocolType" in default SharedPreferences. onCreate builds the UI, shows update, notice and
 * notification dialogs, and prepares the backend that protocolType needs. Tapping the power
 * animation asks for VPN consent and then calls connect, which hands off to connectV2Ray,
 * connectOpenVpn, a service intent, ConfigFetchTask or connectRandomConfig. Server entries live in
 * preferences keyed by index ("type", "hoast", "user", "pass", "flag", "link"), so the methods
 * share state through prefs and the static statusText, powerAnimation and serverIndex.
 * resetConnectionUi returns the screen to its disconnected look, and stopAllVpn stops whichever
 * VPN service is found running.
 */
package com.valtavo;

import app.ui.vpn.AdLoadTimer;
import app.ui.vpn.ConnectStatusTimer;
import app.ui.vpn.InfoListAdapter;
import app.ui.vpn.NotificationPermissionListener;
import app.ui.vpn.ServerChangeDismissListener;
import app.ui.vpn.ServerItemSelectedListener;
import app.ui.vpn.ShareAppClickListener;
import app.ui.vpn.TelegramShareListener;
import app.ui.vpn.VpnStateListener;
import app.ui.vpn.VpnStateUiListener;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import guide.GuideDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.dorrefen.mci.vpn.PrivateVpnService;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.utils.MyApplication;
import com.belvetec.ang.R;
import com.belvetec.ang.service.V2RayServiceManager;
import com.belvetec.ang.service.V2RayVpnService;
import com.belvetec.ang.util.AngConfigManager;
import com.belvetec.ang.util.MessageUtil;
import com.belvetec.ang.util.MmkvManager;
import com.belvetec.ang.util.Utils;
import com.belvetec.ang.viewmodel.MainViewModel;

import de.blinkt.openvpn.OpenVpnApi;

import dt.blinkt.openvpn.core.OpenVPNThread;
import dt.blinkt.openvpn.core.VpnStatus;

import hotchemi.android.rate.AppRate;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.vpn.AppState;
import app.vpn.AppUtils;
import app.vpn.CancelClickListener;
import app.vpn.ConfigFetchTask;
import app.vpn.ServerFetcher;
import app.vpn.ServerManager;
import app.vpn.ShowAgainClickListener;
import app.vpn.UpdateClickListener;

public class MainActivity2 extends AppCompatActivity{

    /**
     * These three arrays are parallel: entry i of each describes spinner position i, and
     * setSelection(protocolType) shows that the position is the protocolType value that connect
     * dispatches on (0 and 3 V2Ray, 1 OpenVPN, 2 service intent, 4 ConfigFetchTask). Adding or
     * removing an entry means changing all three arrays and the branches in onCreate and connect
     * together.
     */
    public String[] locationNames = {"Global", "ADSL/MTN/Rightel", "MTN/MCI", "MCI", "MCI"};
    public String[] protocolNames = {"V2Ray", "OpenVpn", "STunnel", "V2Ray", "STunnel"};
    public int[] iconResIds = {R.drawable.global, R.drawable.wifi, R.drawable.mtn, R.drawable.mci, R.drawable.mci};
    public Spinner protocolSpinner;
    /**
     * The protocol spinner position last chosen; AppState.setState(600) stores it as "protocolType".
     */
    public int selectedProtocol;

    /**
     * Static, so code holding any reference to this class can update it; each onCreate reassigns
     * it to the newest instance's view.
     */
    public static TextView statusText;
    public FrameLayout adContainer;
    public static LottieAnimationView powerAnimation;
    public SharedPreferences prefs;
    public ImageView selectorImage;
    /**
     * Snapshot of "selected" (falling back to "selectedRandom", then -1) taken when the selector
     * image is clicked; onActivityResult for request 400 compares it with the current value to
     * decide whether to stop the VPN.
     */
    public int selectedConfig;
    public int counter;
    /**
     * Set true by stopAllVpn and cleared by connect before a new attempt.
     */
    public boolean connectionStopped;
    public MainViewModel viewModel;
    /**
     * Index of the V2Ray entry connectV2Ray reads ("hoast" + serverIndex); stopAllVpn and
     * connectV2Ray(-1) reset it to 0.
     */
    public static int serverIndex;
    /**
     * False during the two seconds after startInitDelay, true afterwards; connectOpenVpn also sets
     * it true directly.
     */
    public boolean initialized;
    /**
     * The OpenVPN state listeners onCreate registers; onDestroy removes them again.
     */
    public VpnStateListener vpnStateListener;
    public VpnStateUiListener vpnStateUiListener;

    /**
     * Picks the entry from "selected", falling back to "selectedRandom" and then 0, and loads its
     * type, host, user, pass and flag. Type 0 means host holds a URL plus a server index, whose
     * config is downloaded on a worker thread, saved with ServerManager and started from "link" +
     * index; any other type starts OpenVPN with host used as the config text.
     */
    public final void connectOpenVpn() {//OpenVpn
        initialized = true;
        String host = "";
        String user = "";
        String pass = "";
        String flag = "";
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
            // Nested defaults: "selected" when it is set, otherwise "selectedRandom", otherwise 0.
            int i = sharedPreferences.getInt("selected", sharedPreferences.getInt("selectedRandom", 0));
            int cType = prefs.getInt("type" + i, 0);
            host = prefs.getString("hoast" + i, "").trim();
            user = prefs.getString("user" + i, "").trim();
            pass = prefs.getString("pass" + i, "").trim();
            flag = prefs.getString("flag" + i, "").trim();

            // The download runs on a new thread because OkHttp's execute() blocks and Android
            // rejects network calls on the main thread.
            if (cType == 0){//url
                String finalFlag = flag;
                String finalHost = host;
                String finalUser = user;
                String finalPass = pass;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String host = "";
                        String srvIndex = "";
                        Response result = null;
                        try{
                            String marker = "_@token2_";
                            host = finalHost.substring(0,finalHost.indexOf(marker));
                            srvIndex = finalHost.substring(finalHost.indexOf(marker) + marker.length());

                            // The vpn-lat and Authorization header values come from preferences
                            // "hash2" and "mer2", Base64-decoded, with built-in defaults used when
                            // those keys are unset.
                            SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
                            String srv2 = sharedPref.getString("srv2", "aHR0cHM6Ly9iYWJ1ZGxpdGUuY29t");
                            srv2 = new String(Base64.decode(srv2, Base64.DEFAULT));
                            String vpnLat = sharedPref.getString("hash2", "d0ZVSWlLTzRGY1BydE1qU2pPTUxodmtBR18vbjRhSUE2SFZRZlp0Nmx6UDlXMENsMFRpaC9fVlBOLmxhdC0vLWNvbS52cG4ubGF0LS8tMjEzMTg4NjExMi0vLTMuOC4zLjkuOC0vLTc2ODc");
                            vpnLat = new String(Base64.decode(vpnLat, Base64.DEFAULT));
                            String bke2 = sharedPref.getString("bke2", "NGQxZGFkNDI3ZGE5ZGIyNmExZDc2YTIwNWQ3NmZlYjQ");
                            bke2 = new String(Base64.decode(bke2, Base64.DEFAULT));

                            String mer2 = sharedPref.getString("mer2", "QmVhcmVyIGV5SmhiR2NpT2lKSVV6STFOaUlzSW5SNWNDSTZJa3BYVkNKOS5leUp1WVcxbElqb2lSV1JsYldOdklpd2ljbTlzWlNJNklrWjFiR3dpTENKdVltWWlPakUyT1RVek9UVXhPRGtzSW1WNGNDSTZNVFk1TlRNNU5qazRPU3dpYVdGMElqb3hOamsxTXprMU1UZzVMQ0pwYzNNaU9pSkRSREUxUlRCQlJrVTRNRE13UmpneU56ZzBOek5CTXpRd09FRkZNREV5TkVFME5EaENPVGRETXpKQk9EazBNVUUwTlRjNFJqTkdRakl3TmpZMU5qQkZJaXdpWVhWa0lqb2lNREUwTmtNeE1EQXlRMEV3UVRRMU9UTXpOVFJFUTBWQk9ETkRNVUZCTmpsRFJrSTNNVGRET1RrMlJUY3lPVU5GUVVZME5rWTBOamM0UmpNNVJUVTNSaUo5LlhtVVAzUG90WmMyU0N0ckotMEtyUjM1eEVvZVhHb0h0YmRKa041bkd5MGc");
                            mer2 = new String(Base64.decode(mer2, Base64.DEFAULT));

                            String met2 = sharedPref.getString("met2", "QUVT");
                            met2 = new String(Base64.decode(met2, Base64.DEFAULT));
                            String bke21 = sharedPref.getString("bke21", "NWZlNjg5MmEwNTJjYjY1YmQzZWEwMDU1ODQ0MWJkYmU");
                            bke21 = new String(Base64.decode(bke21, Base64.DEFAULT));

                            OkHttpClient client = new OkHttpClient();
                            // A plain GET with three fixed headers; the response is read on this
                            // same thread below.
                            Request request = new Request.Builder()
                                    .url(host)
                                    .header("vpn-lat", vpnLat)
                                    .header("Authorization", mer2)
                                    .header("User-Agent", "okhttp/3.12.1")
                                    .build();

                            // On an IOException result stays null. Reading its body below then
                            // fails, and the screen is reset with nothing saved or started.
                            try {
                                result = client.newCall(request).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }catch (Exception ed){
                            ed.printStackTrace();
                            return;
                        }

                        String conf = "";
                        try{
                            try{
                                // string() reads the whole body into memory and closes the
                                // response.
                                conf = result.body().string();
                            }catch (Exception silentE){
                                resetConnectionUi();
                                return;
                            }
                            ServerManager serverManager = new ServerManager(MainActivity2.this);
                            // A non-numeric srvIndex makes parseInt throw here; the outer catch
                            // only prints it, so the screen stays in its connecting state.
                            serverManager.saveServerConfig(conf, Integer.parseInt(srvIndex));

                            // The config handed to startVpn is read from preference "link" +
                            // srvIndex after saveServerConfig runs, not taken from conf directly.
                            String str = prefs.getString("link"+srvIndex,"");

                            // flag is used as a region code: with flag "DE", new Locale("",
                            // "DE").getDisplayCountry() gives "Germany" under an English locale;
                            // an unknown code yields the code itself.
                            OpenVpnApi.startVpn(MyApplication.mainActivity, str, new Locale("", finalFlag).getDisplayCountry().trim(), finalUser, finalPass);


                        }catch (Exception eu){
                            eu.printStackTrace();
                        }
                    }
                }).start();


            }else{
                // Non-URL entries pass host as the config and flag as the name, with a fixed
                // username argument and a Base64-decoded password.
                String mKeyPassword = "YmJ2cG4yMDIz";
                byte[] data = Base64.decode(mKeyPassword, Base64.DEFAULT);
                mKeyPassword = new String(data);
                OpenVpnApi.startVpn(MyApplication.instance, host, flag , "mKeyPassword", mKeyPassword);
            }



        }catch(Exception ee){
            // Failures on the calling thread, such as startVpn throwing, put the screen back in
            // its disconnected state.
            resetConnectionUi();
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so code that uses MyApplication.mainActivity, such as the startVpn calls in
        // the connect paths, refers to this instance.
        MyApplication.mainActivity = this;


        // Only runs when the app was installed under another package name.
        String frn = "Y29tLmhlbGFsaWsuYmx1ZXNwZWVkLnZwbg";
        String x0 = new String(Base64.decode(frn, Base64.DEFAULT));
        if(!getPackageName().equals(x0)){
            Button bt = findViewById(R.id.button1);
            bt.setText("hghfs6V");
        }

        // The findViewById calls below depend on this layout being set.
        setContentView(R.layout.activity_main2);

        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        adContainer = findViewById(R.id.FrameLayoutAd);

        powerAnimation = findViewById(R.id.lottie);
        statusText = findViewById(R.id.TextView4);

        // If a VPN is running, the click shows the disconnected state and calls
        // AppState.setState(200). Otherwise VpnService.prepare returns an intent when the user has
        // not yet granted consent, and its result comes back to onActivityResult as request 1; a
        // null intent means consent exists, so connect runs at once.
        powerAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isVpnRunning(MainActivity2.this)){
                    powerAnimation.setAnimation("power-button2.json");
                    statusText.setText(getString(R.string.Disconnected));
                    AppState.setState(200);
                    powerAnimation.cancelAnimation();
                    powerAnimation.setFrame(0);

                }else{
                    statusText.setText("");
                    powerAnimation.setAnimation("power-button.json");

                    Intent intent = VpnService.prepare(MainActivity2.this);
                    if (intent != null) {
                        startActivityForResult(intent, 1);
                    }else{
                        connect();
                    }
                    powerAnimation.playAnimation();
                }

            }
        });

        new AdLoadTimer(MainActivity2.this, 15000).start();

        try{
            // Android-Rate settings: the rating dialog becomes eligible after 10 launches with no
            // minimum install days, and "later" reminds after 4 days.
            AppRate.with(this)
                    .setInstallDays(0)
                    .setLaunchTimes(10)
                    .setRemindInterval(4)
                    .setShowLaterButton(true)
                    .monitor();

            // Show a dialog if meets conditions
            AppRate.showRateDialogIfMeetsConditions(this);
        }catch (Exception eg){
            eg.printStackTrace();
        }


        // The button's starting state follows whether a VPN is already running when the screen is
        // created.
        if(AppUtils.isVpnRunning(this)){
            powerAnimation.setAnimation("power-button.json");
            statusText.setText(getString(R.string.Connected));
        }else{
            powerAnimation.setAnimation("power-button2.json");
            statusText.setText(getString(R.string.Disconnected));
        }


        //update
        SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // "V_" holds the available version. A value starting with "p_" always counts as an update;
        // otherwise it is compared numerically with versionCode. Example: "V_" = "42" with
        // versionCode 40 prompts; "V_" = "abc" makes parseInt throw, so hasUpdate stays false.
        String theV = sharedPref.getString("V_", "0").trim();
        String theVPN = sharedPref.getString("V_pn_", "g").trim();
        String condition = sharedPref.getString("V_pn_check", "0");
        int VForce = sharedPref.getInt("V_force", 0);
        int VAgain = sharedPref.getInt("V_again", 0);
        String pkgName = getPackageName();
        int versionCode = 0;
        try{
            PackageInfo packageinfo = this.getPackageManager().getPackageInfo(pkgName, 0);
            // If the lookup fails versionCode stays 0, so any positive "V_" prompts.
            versionCode = packageinfo.versionCode;
        }catch (Exception w1){}
        boolean hasUpdate = false;
        try{
            if(theV.startsWith("p_")){
                hasUpdate = true;
            }else{
                hasUpdate = Integer.parseInt(theV)>versionCode;
            }
        }catch (Exception we){}
        if(hasUpdate) {
            // With V_again not equal to 1 the dialog appears on every onCreate that finds an
            // update; with V_again == 1 it appears only while "showupdate" is true or unset.
            if(VAgain != 1 || sharedPref.getBoolean("showupdate", true)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.strUpdate));
                builder.setMessage(getString(R.string.strNewUpdate));
                // A non-zero V_force makes the dialog non-cancelable and drops the cancel button,
                // leaving update (and show-again when V_again is 1).
                builder.setCancelable(VForce == 0);
                if (VForce == 0) {
                    builder.setNegativeButton(getString(R.string.strCancel), new CancelClickListener());
                }
                if (VAgain == 1) {
                    builder.setNeutralButton(getString(R.string.strShowAgain), new ShowAgainClickListener(sharedPref));
                }
                builder.setPositiveButton(getString(R.string.strUpdate), new UpdateClickListener(MainActivity2.this,theV,theVPN,condition));

                AlertDialog dl = builder.create();
                dl.show();
            }
        }

        //Due to the list servers
        if(!MyApplication.instance.isProtocolSelectionEnabled()){
            // One-time notice: "ShowV" is written false right after showing, and commit() saves it
            // synchronously.
            boolean show =  prefs.getBoolean("ShowV", true);
            if(show){
                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.app_name) + " version " + getVersionName())
                            .setMessage("Due to the list servers,If a server did not connect then disconnet and try again.")
                            .setCancelable(true)
                            .setPositiveButton("Got it!", null);
                    builder.create().show();
                    prefs.edit().putBoolean("ShowV", false).commit();
                }catch (Exception er){er.printStackTrace();}
            }
        }

        //Notification permission
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 posting notifications needs a runtime grant; the dialog explains this
            // and its OK button hands off to NotificationPermissionListener.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.app_name) + " version " + getVersionName())
                            .setMessage("Notification is required to make the vpn stable.Please allow the permission.")
                            .setCancelable(true)
                            .setPositiveButton("OK",new NotificationPermissionListener(this));
                    builder.create().show();
                }catch (Exception er){er.printStackTrace();}

            }
        }

        // Opens the two-second window during which initialized is false.
        startInitDelay();

        RelativeLayout lb = findViewById(R.id.lb);
        // The setup has to match protocolType: connectV2Ray uses viewModel, which only
        // initViewModel assigns, and that runs here for types 0 and 3.
        int protocolType = prefs.getInt("protocolType",0);
        if(MyApplication.instance.isProtocolSelectionEnabled()){
            protocolSpinner = findViewById(R.id.Spinner1);

            InfoListAdapter infoListAdapter = new InfoListAdapter(getApplicationContext(), iconResIds, locationNames, protocolNames);

            protocolSpinner.setAdapter(infoListAdapter);

            protocolSpinner.setSelection(protocolType);
            protocolSpinner.setOnItemSelectedListener(new ServerItemSelectedListener(this));

            if(protocolType == 0){
                //Init for V2Ray
                prefs.edit().putInt("selectedRandom",0).commit();
                initViewModel();

                setSelectorVisible(true);
            }else if(protocolType == 1) {
                //Init for OpenVpn
                new de.blinkt.openvpn.core.OpenVPNThread();
                // Type 1 registers vpnStateListener with the de.blinkt VpnStatus; type 4 below
                // uses the dt.blinkt library with vpnStateUiListener instead, and onDestroy
                // removes both.
                de.blinkt.openvpn.core.VpnStatus.addStateListener(vpnStateListener = new VpnStateListener(MainActivity2.this));
                setSelectorVisible(true);

            }else if(protocolType == 2) {
                //Init for St
                setSelectorVisible(false);
            }else if(protocolType == 3) {
                //v2ray_V2ray
                prefs.edit().putInt("selectedRandom",0).commit();
                initViewModel();

                setSelectorVisible(true);
            }else if(protocolType == 4) {
                new OpenVPNThread();
                VpnStatus.addStateListener(vpnStateUiListener = new VpnStateUiListener(MainActivity2.this));
                setSelectorVisible(false);

            }

            //Guide
            boolean hasShowGuide = prefs.getBoolean("hasShowGuide",false);
            // The flag is saved after the attempt even if GuideDialog throws, so the guide is not
            // retried on the next launch.
            if(!hasShowGuide){
                try {
                    String title = getString(R.string.protocols1);
                    String hints =getString(R.string.protocols_change1);
                    Spinner anchor = protocolSpinner;
                    GuideDialog guideDialog = new GuideDialog(this, anchor);
                    guideDialog.arrowDirection = 1;
                    guideDialog.arrowPosition = 3;
                    guideDialog.arrowAlign = 1;
                    guideDialog.setTitle(title);
                    if(hints!=null){
                        guideDialog.setContentText(hints);
                    }
                    guideDialog.dismissListener = new ServerChangeDismissListener(this);
                    guideDialog.show();
                }catch (Exception e){

                }
                prefs.edit().putBoolean("hasShowGuide",true).commit();
            }
        }else{
            // Without protocol selection the de.blinkt listener is registered, the bar "lb" is
            // hidden, and the power button is pinned to the top of its parent.
            new de.blinkt.openvpn.core.OpenVPNThread();
            de.blinkt.openvpn.core.VpnStatus.addStateListener(vpnStateListener = new VpnStateListener(MainActivity2.this));
            lb.setVisibility(View.GONE);
            try{
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) powerAnimation.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                powerAnimation.setLayoutParams(params);
            }catch (Exception e){}

        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        de.blinkt.openvpn.core.VpnStatus.removeStateListener(vpnStateListener);
        VpnStatus.removeStateListener(vpnStateUiListener);
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Rate and "more" first target the Play Store app through setPackage; when no activity
        // handles it, ActivityNotFoundException triggers the web URL fallback.
        if (itemId == R.id.menu_rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (itemId == R.id.menu_share) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
            startActivity(intent);

        }else if (itemId == R.id.menu_about) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_name) + " version " + getVersionName())
                        .setMessage("ExampleDev")
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.strOK), null);
                builder.create().show();
            } catch (Exception er) {
                er.printStackTrace();
            }
        } else if (itemId == R.id.menu_more) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=pub:ExampleDev")));

            }
        } else if (itemId == R.id.menu_share1) {
            // Both share options get the bottom sheet passed in along with this activity.
            BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
            dialog.setContentView(R.layout.dialog_share_options);
            dialog.setCancelable(true);

            LinearLayout tel = dialog.findViewById(R.id.linear_tel);
            tel.setOnClickListener(new TelegramShareListener(this, dialog));
            LinearLayout play = dialog.findViewById(R.id.linear_PlayStoreLink);
            play.setOnClickListener(new ShareAppClickListener(this, dialog));
            dialog.show();
        }else if (itemId == R.id.menu_tel) {
            try {
                Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("tg://resolve?domain=example_channel"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("https://t.me/example_channel"));
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * serverIdx 0 starts ServerFetcher, shows "downloading" and returns. Other values connect to
     * entry serverIndex, and -1 first resets it to 0. Example: with config_count 3 and serverIndex
     * 3, the check below resets the screen, shows disconnect2 and stops every VPN.
     */
    public final void connectV2Ray(int serverIdx){//v2ray
        if(serverIdx==0){
            ServerFetcher serverFetcher = new ServerFetcher(this);
            serverFetcher.execute();
            statusText.setText(R.string.downloading);
            return;
        }

        if(serverIdx==-1){
            serverIndex = 0;
        }
        int countV = prefs.getInt("config_count", 1);

        // A null MyApplication.serverConfig, a zero count or an index past the end all end the
        // attempt the same way.
        if(MyApplication.serverConfig==null||countV==0||serverIndex>=countV){
            resetConnectionUi();
            statusText.setText(getString(R.string.disconnect2));
            stopAllVpn();
            return;
        }
        int selected = prefs.getInt("selected", 0);
        if(!powerAnimation.isAnimating()){
            powerAnimation.playAnimation();
        }
        // Numbers are shown 1-based: selected 0 and serverIndex 2 display "Package 1 ,server 3".
        statusText.setText(getString(R.string.Connecting) + " Package " + (selected+1) + " ,server " + (serverIndex + 1));

        if(AppUtils.isVpnRunning(this)){
            // A running V2Ray service is told to stop before its server list is replaced.
            MessageUtil.INSTANCE.sendMsg2Service(this, MessageUtil.MSG_STATE_STOP, "");
        }
        // Stored servers and the view model cache are cleared, so the entry imported below is the
        // only server stored.
        MmkvManager.INSTANCE.removeAllServer();
        viewModel.getServersCache().clear();

        if(serverIndex<countV){
            // Stored text can hold literal "\n" sequences; replacing them with real newlines
            // splits a batch of links into lines. Text starting with "{" is treated as a JSON
            // config, anything else as batch links.
            String c = prefs.getString("hoast" + serverIndex,"") .trim().replace("\\n","\n" );
            if(!c.trim().startsWith("{")){
                AngConfigManager.INSTANCE.importBatchConfig(c,"",false);
            }else{
                viewModel.appendCustomConfigServer(c);
            }

            viewModel.reloadServerList();
            V2RayServiceManager.INSTANCE.startV2Ray(MainActivity2.this);

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread with one, such as the main thread. The ping test runs 5 s after startV2Ray.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewModel.testCurrentServerRealPing();
                    if(!powerAnimation.isAnimating()){
                        powerAnimation.playAnimation();
                    }
                }
            }, 5000);
        }


    }
    /**
     * Dispatches on protocolType when protocol selection is enabled, otherwise uses
     * connectRandomConfig. Types 0 and 3 differ only in writing "pref_fragment_enabled" false or
     * true before connectV2Ray(0). Exceptions are swallowed, so a failure leaves the "Connecting"
     * text.
     */
    public final void connect(){



        statusText.setText(getString(R.string.Connecting));

        connectionStopped = false;

        try{
            if(MyApplication.instance.isProtocolSelectionEnabled()){
                int protocolType = prefs.getInt("protocolType",0);

                if(protocolType ==0){
                    //V2Ray Protocol
                    AppState.setState(1100);
                    prefs.edit().putBoolean("pref_fragment_enabled",false).commit();
                    connectionStopped = false;

                    connectV2Ray(0);
                }else{
                    if(protocolType==1){
                        connectOpenVpn();
                        return;
                    }else if(protocolType==2){
                        //Stunnel
                        new ConnectStatusTimer(MainActivity2.this,15000).start();
                        statusText.setText(getString(R.string.Connecting));
                        Intent intent = new Intent(this, PrivateVpnService.class);
                        intent.putExtra("SERVICE_COMMAND", PrivateVpnService.CmdConnect);
                        intent.putExtra("COUNTRY_SELECTED_NAME", "Fast Server");
                        intent.putExtra("SERVICE_CONFIG", prefs.getString("SERVICE_CONFIG", ""));
                        MainActivity2.this.startService(intent);
                        return;
                    }else if(protocolType==3){
                        AppState.setState(1100);
                        prefs.edit().putBoolean("pref_fragment_enabled",true).commit();
                        connectionStopped = false;
                        connectV2Ray(0);
                        return;
                    }else if(protocolType==4){
                        // Type 4 leaves the connection to ConfigFetchTask.
                        ConfigFetchTask configFetchTask = new ConfigFetchTask(this);
                        configFetchTask.execute("");
                    }
                }

            }else{
                connectRandomConfig();
            }

        }catch(Exception ee){
        }


    }
    /**
     * Picks a random config among the first min(3, config_count). Example: count 5 gives index 0
     * to 2, count 2 gives 0 or 1, count 0 or 1 gives 0. A negative count makes nextInt throw, and
     * the screen is reset.
     */
    public final void connectRandomConfig(){
        try{
            int countV = prefs.getInt("config_count", 1);

            int selected = 0;
            if(!(countV==0||countV==1)){
                // Pick one of the first three configs at most
                int maxI = 3;
                if(countV<maxI){
                    maxI = countV;
                }
                selected = new Random().nextInt(maxI);
            }

            // Same flow as connectOpenVpn, except that the entry index comes from the random pick
            // above instead of "selected", and "downloading" is shown before the worker thread
            // starts.
            int cType = prefs.getInt("type" + selected, 0);
            String host = prefs.getString("hoast" + selected, "").trim();
            String user = prefs.getString("user" + selected, "").trim();
            String pass = prefs.getString("pass" + selected, "").trim();
            String flag = prefs.getString("flag" + selected, "").trim();
            if (cType == 0){//url
                statusText.setText(getString(R.string.downloading));
                final String fflag = flag;
                final String fhost = host;
                final String fuser = user;
                final String fpass = pass;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String host = "";
                        String srvIndex = "";
                        Response result = null;
                        try{
                            String marker = "_@token2_";
                            host = fhost.substring(0,fhost.indexOf(marker));
                            srvIndex = fhost.substring(fhost.indexOf(marker) + marker.length());

                            SharedPreferences sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
                            String srv2 = sharedPref.getString("srv2", "aHR0cHM6Ly9iYWJ1ZGxpdGUuY29t");
                            srv2 = new String(Base64.decode(srv2, Base64.DEFAULT));
                            String vpnLat = sharedPref.getString("hash2", "d0ZVSWlLTzRGY1BydE1qU2pPTUxodmtBR18vbjRhSUE2SFZRZlp0Nmx6UDlXMENsMFRpaC9fVlBOLmxhdC0vLWNvbS52cG4ubGF0LS8tMjEzMTg4NjExMi0vLTMuOC4zLjkuOC0vLTc2ODc");
                            vpnLat = new String(Base64.decode(vpnLat, Base64.DEFAULT));
                            String bke2 = sharedPref.getString("bke2", "NGQxZGFkNDI3ZGE5ZGIyNmExZDc2YTIwNWQ3NmZlYjQ");
                            bke2 = new String(Base64.decode(bke2, Base64.DEFAULT));

                            String mer2 = sharedPref.getString("mer2", "QmVhcmVyIGV5SmhiR2NpT2lKSVV6STFOaUlzSW5SNWNDSTZJa3BYVkNKOS5leUp1WVcxbElqb2lSV1JsYldOdklpd2ljbTlzWlNJNklrWjFiR3dpTENKdVltWWlPakUyT1RVek9UVXhPRGtzSW1WNGNDSTZNVFk1TlRNNU5qazRPU3dpYVdGMElqb3hOamsxTXprMU1UZzVMQ0pwYzNNaU9pSkRSREUxUlRCQlJrVTRNRE13UmpneU56ZzBOek5CTXpRd09FRkZNREV5TkVFME5EaENPVGRETXpKQk9EazBNVUUwTlRjNFJqTkdRakl3TmpZMU5qQkZJaXdpWVhWa0lqb2lNREUwTmtNeE1EQXlRMEV3UVRRMU9UTXpOVFJFUTBWQk9ETkRNVUZCTmpsRFJrSTNNVGRET1RrMlJUY3lPVU5GUVVZME5rWTBOamM0UmpNNVJUVTNSaUo5LlhtVVAzUG90WmMyU0N0ckotMEtyUjM1eEVvZVhHb0h0YmRKa041bkd5MGc");
                            mer2 = new String(Base64.decode(mer2, Base64.DEFAULT));

                            String met2 = sharedPref.getString("met2", "QUVT");
                            met2 = new String(Base64.decode(met2, Base64.DEFAULT));
                            String bke21 = sharedPref.getString("bke21", "NWZlNjg5MmEwNTJjYjY1YmQzZWEwMDU1ODQ0MWJkYmU");
                            bke21 = new String(Base64.decode(bke21, Base64.DEFAULT));

                            OkHttpClient client = new OkHttpClient();
                            Request request = new Request.Builder()
                                    .url(host)
                                    .header("vpn-lat", vpnLat)
                                    .header("Authorization", mer2)
                                    .header("User-Agent", "okhttp/3.12.1")
                                    .build();

                            try {
                                // An IOException leaves result null, so reading the body below
                                // fails and the screen is reset.
                                result = client.newCall(request).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }catch (Exception ed){
                            ed.printStackTrace();
                            return;
                        }

                        String conf = "";
                        try{
                            try{
                                conf = result.body().string();
                            }catch (Exception silentE){
                                resetConnectionUi();
                                return;
                            }
                            ServerManager serverManager = new ServerManager(MainActivity2.this);
                            // The downloaded config is stored under the index parsed from the
                            // host, which can differ from the randomly chosen entry.
                            serverManager.saveServerConfig(conf, Integer.parseInt(srvIndex));

                            String str = prefs.getString("link"+srvIndex,"");
                            OpenVpnApi.startVpn(MyApplication.mainActivity, str, new Locale("", fflag).getDisplayCountry().trim(), fuser, fpass);
                        }catch (Exception eu){
                            eu.printStackTrace();
                        }

                    }
                }).start();

            }else{
                String mKeyPassword = "YmJ2cG4yMDIz";
                byte[] data = Base64.decode(mKeyPassword, Base64.DEFAULT);
                mKeyPassword = new String(data);
                OpenVpnApi.startVpn(MyApplication.instance, host, flag , "mKeyPassword", mKeyPassword);

            }
        }catch(Exception ee){
            // Covers failures on the calling thread, including nextInt with a negative count.
            resetConnectionUi();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // connect() runs only when the consent was granted; a refusal resets the screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                connect();
            } else {
                resetConnectionUi();
            }
        }else if(requestCode == 400){
            // Request 400: if "selected" (falling back to "selectedRandom", then -1) differs from
            // the snapshot taken at the selector click, the running VPN is stopped. Example:
            // snapshot 1 and now 2 resets the screen and stops; unchanged values leave the
            // connection as it is.
            int current = prefs.getInt("selectedRandom", -1);
            if(selectedConfig!=prefs.getInt("selected",current)){
                try{
                    resetConnectionUi();
                    stopAllVpn();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without protocol selection only the de.blinkt OpenVPN thread is stopped. With it, each VPN
     * service is looked up and stopped only if found running, so several backends can be stopped
     * in one call.
     */
    public final void stopAllVpn(){
        connectionStopped = true;
        // Set before stopping, so the next V2Ray attempt begins at the first server even if a stop
        // call below throws.
        serverIndex = 0;
        try{
            if(!MyApplication.instance.isProtocolSelectionEnabled()){
                de.blinkt.openvpn.core.OpenVPNThread.stop();//THREAD is STOPED
            }else{
                if(AppUtils.findRunningService(V2RayVpnService.class, this)!=null){
                    Utils.INSTANCE.stopVService(getApplicationContext());
                }

                if(AppUtils.findRunningService(de.blinkt.openvpn.core.OpenVPNService.class, this)!=null){
                    de.blinkt.openvpn.core.OpenVPNThread.stop();//THREAD is STOPED
                }

                if(AppUtils.findRunningService(dt.blinkt.openvpn.core.OpenVPNService.class, this)!=null){
                    dt.blinkt.openvpn.core.OpenVPNThread.stop();//THREAD is STOPED
                }

                if(AppUtils.findRunningService(PrivateVpnService.class, this)!=null){
                    // Disconnect
                    final int STOP_VPN = 2;
                    final String SERVICE_COMMAND = "SERVICE_COMMAND";
                    final String COUNTRY_SELECTED_NAME = "COUNTRY_SELECTED_NAME";
                    Intent commandIntent = new Intent(this, PrivateVpnService.class);
                    // The service receives stop command 2 first; stopService follows 2.5 s later
                    // on a worker thread, so the caller does not block during the wait.
                    commandIntent.putExtra(SERVICE_COMMAND, STOP_VPN);
                    commandIntent.putExtra(COUNTRY_SELECTED_NAME, "Fast Server");
                    startService(commandIntent);


                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(2500);
                                Intent intent = new Intent(MainActivity2.this, PrivateVpnService.class);
                                stopService(intent);
                            }catch (Exception e){}
                        }
                    }).start();



                }
            }
        }catch (Exception ee){
            ee.printStackTrace();
        }



    }

    /**
     * Callable from any thread: the connect worker threads use it, and the view changes are posted
     * with runOnUiThread while notifications are cancelled directly.
     */
    public final void resetConnectionUi(){
        try{
            NotificationManagerCompat.from(getApplicationContext()).cancelAll();
        }catch (Exception e){
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    statusText.setText(getString(R.string.Disconnected));
                    powerAnimation.setAnimation("power-button2.json");
                    powerAnimation.cancelAnimation();
                    powerAnimation.setFrame(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void shareText(MainActivity2 activity, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        activity.startActivity(intent);
    }

    public final void setSelectorVisible(boolean visible) {
        // The view is looked up again on each call; when visible, a click snapshots the current
        // selection into selectedConfig and calls AppState.setState(400), the same number
        // onActivityResult checks as a request code.
        selectorImage = findViewById(R.id.ImageView1);
        if(visible) {
            selectorImage.setVisibility(View.VISIBLE);
            selectorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selected = prefs.getInt("selectedRandom", -1);
                    selectedConfig = prefs.getInt("selected", selected);

                    AppState.setState(400);

                }
            });
        }else{
            selectorImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "1.0" when the package lookup throws.
     */
    public final String getVersionName() {
        try{
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }catch (Exception e){
            return "1.0";
        }
    }

    /**
     * Each call starts a new thread that sets initialized back to true after 2 s, so overlapping
     * calls end at the first timer that finishes.
     */
    public final void startInitDelay(){
        initialized = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(2000);
                }catch (Exception e){}

                initialized = true;
            }
        }).start();
    }

    /**
     * Must run before connectV2Ray, which uses viewModel. The observer is bound to this activity
     * as lifecycle owner and ignores results, and startListenBroadcast starts the view model's
     * listening.
     */
    public final void initViewModel() {
        viewModel = new MainViewModel(MyApplication.instance);
        viewModel.getUpdateTestResultAction().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String content) {
                // Test results are not shown on this screen.
            }
        });
        viewModel.startListenBroadcast();
    }
}
