/*
 * Bridge exposed to WebView JavaScript: a page's onClick call with a package name and two extra
 * strings opens that app's store link.
 */
package com.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.vpn.AppUtils;

public class MyJavascriptInterfaceImpl implements MyJavascriptInterface {

    private Context context;

    public MyJavascriptInterfaceImpl(Context context) {
        this.context = context;
    }

    @Override
    @JavascriptInterface
    public void onClick(String pn, String pn_, String check) {
        AppUtils.openStoreLink(context, pn, pn_, check);
    }
}
