/*
 * Shows a promotion read from the msgData JSON extra, with its title, content and optional button
 * labels. OK passes the pn, pn_ and check extras to AppUtils.openStoreLink and then closes the
 * screen; Cancel only closes it.
 */
package com.valtavo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.belvetec.ang.R;

import org.json.JSONObject;

import app.vpn.AppUtils;

/** The dialog screen of a push promotion: title, content, OK opens the store link, Cancel closes. */
public class PromoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        JSONObject msg;
        try {
            // A missing or malformed msgData falls back to an empty object, so title and content
            // show empty text instead of the screen crashing.
            msg = new JSONObject(getIntent().getStringExtra("msgData"));
        } catch (Exception e) {
            msg = new JSONObject();
        }
        ((TextView) findViewById(R.id.promoTitle)).setText(msg.optString("title"));
        ((TextView) findViewById(R.id.promoContent)).setText(msg.optString("content"));
        Button ok = findViewById(R.id.btnOK);
        Button cancel = findViewById(R.id.btnCancel);
        // A label changes only when its key is present; otherwise the layout's own text stays.
        if (msg.has("btnOK")) ok.setText(msg.optString("btnOK"));
        if (msg.has("btnCancel")) cancel.setText(msg.optString("btnCancel"));
        ok.setOnClickListener(v -> {
            // The extras are read from the launching intent at tap time; any extra that is absent
            // is passed as null.
            AppUtils.openStoreLink(this, getIntent().getStringExtra("pn"), getIntent().getStringExtra("pn_"), getIntent().getStringExtra("check"));
            finish();
        });
        cancel.setOnClickListener(v -> finish());
    }
}
