/*
 * Lists the servers stored in the default SharedPreferences as indexed flag and city pairs,
 * counted by config_count, through a CountryListAdapter that also gets the stored protocolType. A
 * tap records the chosen index and returns RESULT_OK.
 */
package com.valtavo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvetec.ang.R;

import java.util.ArrayList;

import app.ui.vpn.CountryListAdapter;

/** The server list opened for result 400: a tap stores "selected" and closes it. */
public class ServerListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Indices run from 0 to config_count minus 1, e.g. a count of 3 reads flag0 to flag2. A
        // missing key becomes an empty string, so the list still has config_count rows.
        for (int i = 0; i < prefs.getInt("config_count", 0); i++) {
            codes.add(prefs.getString("flag" + i, ""));
            names.add(prefs.getString("city" + i, ""));
        }
        ListView list = findViewById(R.id.serverList);
        list.setAdapter(new CountryListAdapter(this, codes, names, prefs.getInt("protocolType", 0)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The list position equals index i of flag i and city i. commit writes before it
            // returns, so the caller sees the new selection as soon as it gets RESULT_OK.
            prefs.edit().putInt("selected", position).commit();
            setResult(RESULT_OK);
            finish();
        });
    }
}
