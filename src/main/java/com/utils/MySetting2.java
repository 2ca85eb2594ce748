/*
 * Background task that refreshes settings and ad data from stored preferences. doInBackground
 * decodes the Base64 "mainStr", or "mainStrkey" when set, and decides high-filtered mode from the
 * time zone and language. It then fills the server list for the current mode, and reads the stored
 * "ad_content" JSON to copy config keys into preferences and rebuild the myBanner and
 * myInterstitial tables. Each stage has its own try, so a failure in one still lets the later ones
 * run. MyApplication.instance and MyApplication.database must already be set by
 * MyApplication.onCreate.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.vpn.AppState;
import app.vpn.AppUtils;
import app.vpn.RegionFilter;
import app.vpn.ServerConfigLoader;
import app.vpn.ServerManager;

public class MySetting2 extends AsyncTask {
    public Context context;
    public SharedPreferences sharedPreferences;


    @Override
    public Object doInBackground(Object[] params) {

        JSONObject mJson = null;

        String mainStr = "";
        String mainKey = "";

        // A non-empty "mainStrkey" replaces "mainStr" entirely; on a decoding error mainStr keeps
        // its last assigned value, which may still be Base64 text.
        try {
            mainStr = sharedPreferences.getString("mainStr", "");
            String str = mainStr.trim();
            if (!str.equals("")) {
                byte[] data = Base64.decode(str, Base64.DEFAULT);
                str = new String(data, "UTF-8").trim();
            }
            mainStr = str;

            mainKey = sharedPreferences.getString("mainStrkey", "");

            if (!mainKey.equals("")) {
                str = mainKey.trim();
                mainStr = str;
                byte[] data = Base64.decode(str, Base64.DEFAULT);
                str = new String(data, "UTF-8").trim();
                mainStr = str;
            }

        } catch (Exception e) {
        }

        try {

            // A time zone ID containing "tehran", e.g. "Asia/Tehran", turns on high-filtered mode;
            // otherwise the region filter is refreshed only while no VPN is running.
            if (TimeZone.getDefault().getID().trim().toLowerCase(Locale.US).contains("tehran")) {
                MyApplication.instance.setHighFiltered(true);
            } else {
                if (!AppUtils.isVpnRunning(context)) {
                    new RegionFilter(context).updateRegionFilter();
                }
            }
        } catch (Exception e) {
        }

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
            String ad_content = "";
            JSONObject mJsonconf = null;
            try {
                // With an empty mainStr, mJsonconf stays null and getString throws, so the stored
                // "ad_content" is left unchanged.
                if (!mainStr.equals("")) {
                    mJsonconf = new JSONObject(mainStr);
                }
                ad_content = mJsonconf.getString("ad_content");
                String str = ad_content.trim();
                byte[] data = Base64.decode(str, Base64.DEFAULT);
                ad_content = new String(data, "UTF-8").trim();
                sharedPreferences.edit().putString("ad_content", ad_content).commit();
            } catch (Exception e) {
            }

            String langStr = "";

            try {
                if (!mainStr.equals("")) {
                    mJsonconf = new JSONObject(mainStr);
                }

                langStr = mJsonconf.getString("lang").trim();
                sharedPreferences.edit().putString("lang", langStr).commit();
            } catch (Exception e) {
                langStr = "";
            }

            // With no "lang" value, "fa,zh" is used; a match with the device language turns
            // high-filtered mode on, and this code never turns it off.
            try {
                if (langStr.equals("")) {
                    langStr = "fa,zh";
                }
                String[] langArray = langStr.split(",");
                String currentLang = Locale.getDefault().getLanguage();
                for (int i = 0; i < langArray.length; i++) {
                    if (currentLang.equals(langArray[i])) {
                        MyApplication.instance.setHighFiltered(true);
                        break;
                    }
                }
            } catch (Exception e) {
            }

            if (MyApplication.instance.isHighFiltered()) {
                int protocolType = sharedPreferences.getInt("protocolType", 0);
                // Protocol 0 writes configCount placeholder entries, e.g. 6 gives "Server1" to
                // "Server6" with flag "us" and an empty city, and selects index 0 if nothing was
                // selected.
                if (protocolType == 0) {

                    int count = MyApplication.instance.configCount;
                    if (MyApplication.instance.getSelectedRandom() == -1) {
                        MyApplication.instance.setSelectedRandom(0);
                    }
                    sharedPreferences.edit().putInt("config_count", count).commit();
                    for (int j = 0; j < count; j++) {
                        sharedPreferences.edit().putString("hoast" + j, "Server" + (j + 1)).commit();
                        sharedPreferences.edit().putString("flag" + j, "us").commit();
                        sharedPreferences.edit().putString("city" + j, "").commit();
                    }
                } else if (protocolType == 1) {
                    if (MyApplication.instance.getSelectedRandom() == -1) {
                        // Picks an index in [0, b_count), e.g. 0 to 19 with the default of 20,
                        // only when none was stored yet.
                        MyApplication.instance.setSelectedRandom(new Random().nextInt(sharedPreferences.getInt("b_count", 20)));
                    }
                    new ServerConfigLoader(context).refreshServers();
                }
            } else {
                if (MyApplication.instance.getSelectedRandom() == -1) {
                    MyApplication.instance.setSelectedRandom(new Random().nextInt(sharedPreferences.getInt("b_count", 20)));
                }
                new ServerManager(context).reloadServers();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If "ad_content" is missing or not JSON, mJson stays null and each later stage throws and
        // is skipped.
        String str = sharedPreferences.getString("ad_content", "");
        try {
            mJson = new JSONObject(str.trim());
        } catch (Exception e) {
        }

        try {
            // applyConfigValue catches its own errors, so each key is applied on its own even when
            // another one is missing.
            applyConfigValue(mJson, "V_", true);
            applyConfigValue(mJson, "V_pn_", true);
            applyConfigValue(mJson, "V_pn_check", true);
            applyConfigValue(mJson, "V_force", false);
            applyConfigValue(mJson, "V_again", false);
        } catch (Exception e) {
        }


        try {
            applyConfigValue(mJson, "RandomBanner", false);
            // The table is emptied before the loop, so a malformed entry ends the loop with only
            // the earlier entries inserted; packages already installed are not inserted.
            MyApplication.database.execSQL("DELETE from myBanner;");
            JSONArray banners = mJson.getJSONArray("myBanner");
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                String id = banner.getString("id");
                String bpn = banner.getString("pn");
                String bimgUrl = banner.getString("imgUrl");
                String bpn_ = banner.getString("pn_");
                String bpn_check = banner.getString("pn_check");
                if (AppUtils.isAppNotInstalled(context, bpn)) {
                    MyApplication.database.execSQL("INSERT INTO myBanner VALUES(?,?,?,?,?);", new Object[]{id, bpn, bimgUrl, bpn_, bpn_check});
                }
            }
        } catch (Exception e) {
        }

        try {

            applyConfigValue(mJson, "NumInterstitial", false);

            applyConfigValue(mJson, "RandomInterstitial", false);

            // Rows are inserted with nine values in the order id, pn, imgUrl, pn_, pn_check,
            // title, content, btnOK, btnCancel, under the same rules as the banners.
            MyApplication.database.execSQL("DELETE from myInterstitial;");
            JSONArray interstitials = mJson.getJSONArray("myInterstitial");
            for (int i = 0; i < interstitials.length(); i++) {
                JSONObject interstitial = interstitials.getJSONObject(i);
                String id = interstitial.getString("id");
                String pn = interstitial.getString("pn");
                String imgurl = interstitial.getString("imgUrl");
                String pn_ = interstitial.getString("pn_");
                String pn_check = interstitial.getString("pn_check");
                String title = interstitial.getString("title");
                String content = interstitial.getString("content");
                String btnok = interstitial.getString("btnOK");
                String btnno = interstitial.getString("btnCancel");


                if (AppUtils.isAppNotInstalled(context, pn)) {
                    MyApplication.database.execSQL("INSERT INTO myInterstitial VALUES(?,?,?,?,?,?,?,?,?);", new Object[]{id, pn, imgurl, pn_, pn_check, title, content, btnok, btnno});
                }
            }
        } catch (Exception e) {
        }
        return "ok";
    }

    public MySetting2(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Compares the stored value, whose default comes from the public AppState field of the same
     * name read by reflection, with the JSON value, then stores the JSON value. It returns true
     * only if they were equal before the write, and false on any error such as a missing field or
     * key. Int keys are parsed from the JSON string, so "3" and 3 both store 3.
     */
    public boolean applyConfigValue(JSONObject json, String key, boolean isString) {
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        boolean isRefresh;
        try {
            isRefresh = isString ? preferences.getString(key, String.valueOf(AppState.class.getField(key).get(new AppState()))).equals(json.getString(key)) : preferences.getInt(key, AppState.class.getField(key).getInt(new AppState())) == json.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
            isRefresh = false;
        }
        try {
            if (isString) {
                preferences.edit().putString(key, json.getString(key)).commit();
            } else {
                preferences.edit().putInt(key, Integer.parseInt(json.getString(key))).commit();
            }
        } catch (Exception e) {
        }
        return isRefresh;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();

        sharedPreferences.getBoolean("firstRunA", true);
    }
}
