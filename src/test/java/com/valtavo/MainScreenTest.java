/*
 * Robolectric tests of MainActivity2 and its helpers: update-dialog listeners, options-menu
 * intents and dialogs, the protocol spinner, the server-list round trip through ServerListActivity
 * and onActivityResult, the VPN consent result, the guide-dialog chain and AppState state codes.
 * The tests change shared statics (MainActivity2.serverIndex, MainActivity2.statusText, AppState
 * fields, the high-filter flag) and preferences, so each one sets the values it checks.
 */
package com.valtavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetec.ang.R;
import com.dorrefen.mci.vpn.PrivateVpnService;
import com.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.ui.vpn.GuideDialogCallback;
import app.ui.vpn.ServerChangeDismissListener;
import app.ui.vpn.ServerItemSelectedListener;
import app.vpn.AppState;
import app.vpn.CancelClickListener;
import app.vpn.ShowAgainClickListener;
import app.vpn.UpdateClickListener;
import guide.GuideDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final MainActivity2 activity = Screens.mainBehindCheck();

    private Intent next() {
        // Consumes and returns the next activity the screen started, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void updateDialogButtonsCloseRememberAndOpenTheUpdate() {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        new CancelClickListener().onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        new ShowAgainClickListener(activity.prefs).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.prefs.getBoolean("showupdate", true));
        // A pn starting with "p_" and a pn_check of "1" give the store page for the package after
        // the prefix; with a pn_check of "0", the URL is opened instead.
        new UpdateClickListener(activity, "p_org.other", "https://example.org/u", "1").onClick(dialog, 0);
        assertEquals("market://details?id=org.other", next().getDataString());
        new UpdateClickListener(activity, "42", "https://example.org/u", "0").onClick(dialog, 0);
        assertEquals("https://example.org/u", next().getDataString());
    }

    @Test
    public void menuItemsReachTheirIntentsAndDialogs() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rate));
        // Rate and share use the app's own package id; "more", the channel link and "about" use
        // the configured developer and channel values.
        assertEquals("market://details?id=com.belvetec.ang", next().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertTrue(next().getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.belvetec.ang"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_more));
        assertEquals("market://search?q=pub:ExampleDev", next().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tel));
        assertEquals("tg://resolve?domain=example_channel", next().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        assertEquals("ExampleDev", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share1));
        // The share dialog's telegram row starts a chooser and closes the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_tel).performClick();
        Intent chooser = next();
        assertNotNull(chooser);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void protocolChangeIsStoredAndRestartsTheScreen() {
        activity.initialized = true;
        // Position 2 is stored as protocolType, and the screen restarts: a new MainActivity2
        // starts and this one finishes.
        new ServerItemSelectedListener(activity).onItemSelected(null, null, 2, 2);
        assertEquals(2, activity.prefs.getInt("protocolType", 0));
        assertEquals(MainActivity2.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverChosenInTheListTearsDownOnlyOnAChange() {
        // Two servers; the flag code "de" with city "Berlin" is shown as "Germany - Berlin".
        activity.prefs.edit().putInt("config_count", 2).putString("flag0", "de").putString("city0", "Berlin")
                .putString("flag1", "fr").putString("city1", "").putInt("selected", 0).commit();
        // Makes the selector visible so that clicking its image opens the server list.
        activity.setSelectorVisible(true);
        activity.selectorImage.performClick();
        Intent open = next();
        assertEquals(ServerListActivity.class.getName(), open.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(ServerListActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.serverList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Germany - Berlin", ((TextView) rows.getChildAt(0).findViewById(R.id.txtViewCountryName)).getText().toString());
        // Works as a sentinel: result code 400 with the same selection must leave it untouched.
        MainActivity2.serverIndex = 3;
        activity.onActivityResult(400, Activity.RESULT_OK, null);
        assertEquals("unchanged choice: nothing torn down", 3, MainActivity2.serverIndex);

        // Choosing row 1 stores it as selected, returns RESULT_OK and finishes the list; the next
        // result then tears down the connection and resets serverIndex to 0.
        shadowOf(rows).performItemClick(1);
        assertEquals(1, activity.prefs.getInt("selected", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        activity.onActivityResult(400, Activity.RESULT_OK, null);
        assertEquals(0, MainActivity2.serverIndex);
        assertTrue(activity.connectionStopped);
    }

    @Test
    public void refusedVpnConsentResetsTheScreenAndGrantedOneConnects() {
        MyApplication.instance.setHighFiltered(true);
        activity.prefs.edit().putInt("protocolType", 2).commit();
        // Request code 1 is the VPN consent result: a refusal shows Disconnected and starts no
        // service, while a grant under protocol 2 starts PrivateVpnService.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.Disconnected), MainActivity2.statusText.getText().toString());
        assertNull(shadowOf(MyApplication.instance).getNextStartedService());
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(PrivateVpnService.class.getName(), shadowOf(MyApplication.instance).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void guideChainEndsInItsListener() {
        activity.setSelectorVisible(true);
        // The first guide points at the protocol spinner; dismissing it brings up the
        // server-change guide, whose listener ends the chain.
        GuideDialog first = new GuideDialog(activity, activity.findViewById(R.id.Spinner1));
        first.setTitle("Protocols");
        first.dismissListener = new ServerChangeDismissListener(activity);
        first.show();
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        GuideDialog second = (GuideDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.servers_change1), second.contentView.getText().toString());
        assertTrue("the last guide ends the chain", second.dismissListener instanceof GuideDialogCallback);
        second.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
    }

    @Test
    public void stateCodesStopSearchAndRelabelPackages() {
        // 1100 clears serverFound; 200 stops the connection and resets serverIndex; 300 starts no
        // activity here.
        AppState.serverFound = true;
        AppState.setState(1100);
        assertFalse(AppState.serverFound);
        MainActivity2.serverIndex = 2;
        AppState.setState(200);
        assertTrue(activity.connectionStopped);
        assertEquals(0, MainActivity2.serverIndex);
        AppState.setState(300);
        assertEquals(null, next());

        // In high-filtered mode, list rows are labelled "Package N" instead of the country, with N
        // being the index plus one.
        MyApplication.instance.setHighFiltered(true);
        activity.prefs.edit().putInt("config_count", 1).putString("flag0", "de").commit();
        Activity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.serverList);
        assertEquals("Package 1", ((TextView) rows.getChildAt(0).findViewById(R.id.txtViewCountryName)).getText().toString());
    }
}
