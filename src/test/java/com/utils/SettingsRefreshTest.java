/*
 * Tests of MySetting2's refresh. It decodes a Base64 JSON config, taken from the "mainStrkey"
 * preference when one is stored and otherwise from "mainStr", and saves its language, update
 * values, server list and house-ad rows. The server list comes from the srv2 server's
 * /openvpn/servers.json; update values go to preferences and ad rows go to the myBanner and
 * myInterstitial tables. doInBackground is called directly on the test thread, so its results can
 * be checked as soon as it returns.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.belvetec.ang.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsRefreshTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    /**
     * Created only by tests that need a server, and stopped after each test.
     */
    private LocalServer server;

    static String b64(String text) {
        // NO_WRAP keeps the encoded text on one line, so it can sit inside a JSON string.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private void refresh(String config) {
        prefs.edit().putString("mainStr", b64(config)).commit();
        // Runs the refresh synchronously with a single empty-string argument.
        new MySetting2(MyApplication.instance).doInBackground(new Object[]{""});
    }

    private static int rows(String table) {
        // Counts rows through the pn column; try-with-resources closes the cursor.
        try (Cursor c = MyApplication.database.rawQuery("SELECT pn FROM " + table, null)) {
            return c.getCount();
        }
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void refreshStoresUpdateValuesServersAndHouseAds() throws Exception {
        server = new LocalServer().asSrv2();
        // Two servers: type 1 carries a direct config in hoast, and type 0 carries a download URL
        // in the url_@token2_id form. They are stored under indexed keys such as city0, hoast1 and
        // type1.
        server.bodies.put("/openvpn/servers.json", "[{\"type\":1,\"hoast\":\"remote a 1\",\"flag\":\"de\",\"city\":\"Berlin\"},"
                + "{\"type\":0,\"hoast\":\"http://x_@token2_1\",\"user\":\"u\",\"pass\":\"p\",\"flag\":\"fr\",\"city\":\"\"}]");
        // The banner for this installed package is skipped, which leaves one of the two rows.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        shadowOf(MyApplication.instance.getPackageManager()).installPackage(installed);
        String ads = "{\"V_\":\"7\",\"V_pn_\":\"https://example.org/u\",\"V_pn_check\":\"0\",\"V_force\":1,\"V_again\":\"0\","
                + "\"myBanner\":[{\"id\":\"1\",\"pn\":\"com.other\",\"imgUrl\":\"i\",\"pn_\":\"l\",\"pn_check\":\"1\"},"
                + "{\"id\":\"2\",\"pn\":\"com.installed.app\",\"imgUrl\":\"i\",\"pn_\":\"l\",\"pn_check\":\"1\"}],"
                + "\"myInterstitial\":[{\"id\":\"1\",\"pn\":\"com.other\",\"imgUrl\":\"i\",\"pn_\":\"l\",\"pn_check\":\"1\","
                + "\"title\":\"T\",\"content\":\"C\",\"btnOK\":\"Get\",\"btnCancel\":\"No\"}]}";
        // ad_content is a second Base64 JSON nested inside the config.
        refresh("{\"lang\":\"xx\",\"ad_content\":\"" + b64(ads) + "\"}");

        // A lang of "xx" does not match the device language, so high filtering stays off.
        assertFalse(MyApplication.instance.isHighFiltered());
        assertEquals("xx", prefs.getString("lang", null));
        assertEquals("7", prefs.getString("V_", null));
        assertEquals(1, prefs.getInt("V_force", 0));
        assertEquals(2, prefs.getInt("config_count", 0));
        // b_count counts both banner entries, even though only one row is stored.
        assertEquals(2, prefs.getInt("b_count", 0));
        assertEquals("Berlin", prefs.getString("city0", null));
        assertEquals("http://x_@token2_1", prefs.getString("hoast1", null));
        assertEquals(0, prefs.getInt("type1", -1));
        assertEquals(1, rows("myBanner"));
        assertEquals(1, rows("myInterstitial"));
        try (Cursor c = MyApplication.database.rawQuery("SELECT title, btnCancel FROM myInterstitial", null)) {
            c.moveToFirst();
            assertEquals("T", c.getString(0));
            assertEquals("No", c.getString(1));
        }
    }

    @Test
    public void deviceLanguageInListTurnsHighFilteringOnAndSeedsPlaceholders() {
        // Set beforehand to show that the refresh keeps the random choice.
        prefs.edit().putInt("selectedRandom", 3).commit();
        // The list includes "en", the device language under Robolectric's default locale, so high
        // filtering turns on. Six placeholder servers are then seeded, named with index plus one,
        // so hoast5 holds "Server6".
        refresh("{\"lang\":\"en,fa\"}");
        assertTrue(MyApplication.instance.isHighFiltered());
        assertEquals(6, prefs.getInt("config_count", 0));
        assertEquals("Server6", prefs.getString("hoast5", null));
        assertEquals(3, prefs.getInt("selectedRandom", -1));
    }

    @Test
    public void storedKeyWinsAndUnparsableConfigKeepsAdContent() {
        // The stored key wins over mainStr, but it decodes to unparsable JSON, so the earlier
        // ad_content and its V_ of "3" survive instead of "9".
        prefs.edit().putString("ad_content", "{\"V_\":\"3\"}").putString("mainStrkey", b64("{broken")).commit();
        refresh("{\"ad_content\":\"" + b64("{\"V_\":\"9\"}") + "\"}");
        assertEquals("{\"V_\":\"3\"}", prefs.getString("ad_content", null));
        assertEquals("3", prefs.getString("V_", null));
    }
}
