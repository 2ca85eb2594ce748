package com.utils;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * House banner: the image of a random row of the myBanner table; a tap opens its store link. With
 * no rows it is gone.
 */
public final class MyAdView extends WebView {
    public MyAdView(Context context) {
        super(context);
        setVisibility(View.GONE);
        try (Cursor row = MyApplication.database.rawQuery("SELECT pn, imgUrl, pn_, pn_check FROM myBanner ORDER BY RANDOM() LIMIT 1", null)) {
            if (!row.moveToFirst()) return;
            getSettings().setJavaScriptEnabled(true);
            addJavascriptInterface(new MyJavascriptInterfaceImpl(context), "Android");
            String click = "Android.onClick(" + JSONObject.quote(row.getString(0)) + "," + JSONObject.quote(row.getString(2)) + "," + JSONObject.quote(row.getString(3)) + ")";
            String html = "<html><body style='margin:0'><img style='width:100%' src='" + row.getString(1) + "' onclick='" + click + "'></body></html>";
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            setVisibility(View.VISIBLE);
        }
    }
}
