/*
 * Receives Firebase messages and treats their "my_fcm_array" data field as a JSON promotion for
 * another app. handleAdMessage acts only when the named package is not installed and "InApp" is
 * present and not "1". It then opens a store link, posts a notification or shows a dialog activity
 * according to "type". Each handled package is appended to "OldAds", which is checked only when
 * "oldAd" is "1".
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import app.vpn.AppUtils;

public class MyFcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // A missing field yields null, toString throws and the catch swallows it, so such
            // messages go straight to super.
            String msgData = remoteMessage.getData().get("my_fcm_array").toString();
            handleAdMessage(this, msgData);
        } catch (Exception e) {
        }

        super.onMessageReceived(remoteMessage);
    }

    public static void handleAdMessage(Context context, String msgData) {
        boolean isInApp = true;
        boolean isOldAd = false;
        String type = "0";
        String pn = "";
        String pn_ = "";
        String pn_check = "1";
        // Fields are read in order, so a missing one leaves it and all later ones at their
        // defaults; e.g. no "pn" keeps pn empty and nothing is shown.
        try {
            JSONObject json = new JSONObject(msgData);
            isInApp = json.getString("InApp").equals("1");
            isOldAd = json.getString("oldAd").equals("1");
            type = json.getString("type");
            pn = json.getString("pn");
            pn_ = json.getString("pn_");
            pn_check = json.getString("pn_check");
        } catch (Exception e) {
        }

        // After the flip, action needs "InApp" read as something other than "1"; a parse failure
        // leaves true, which becomes false.
        isInApp = !isInApp;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String oldAdStr = sharedPreferences.getString("OldAds", "");
        boolean isNotSetOld = true;
        // "OldAds" holds the earlier names, each followed by a comma, so only a whole name matches.
        if (isOldAd && ("," + oldAdStr).contains("," + pn + ",")) {
            isNotSetOld = false;
        }

        try {
            if (!pn.equals("")) {
                if (AppUtils.isAppNotInstalled(context, pn)) {
                    if (isInApp) {
                        if (isNotSetOld) {

                            if (type.equals("0")) {
                                AppUtils.openStoreLink(context, pn, pn_, pn_check);
                            } else if (type.equals("1")) {
                                AppUtils.showNotification(context, msgData, pn, pn_, pn_check);
                            } else if (type.equals("2")) {
                                AppUtils.showDialogActivity(context, msgData, pn, pn_, pn_check);
                            }
                            // Appended with a trailing comma, e.g. "" becomes "com.a," and then
                            // "com.a,com.b,", matching the whole-name check above.
                            sharedPreferences.edit().putString("OldAds", oldAdStr + pn + ",").commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
