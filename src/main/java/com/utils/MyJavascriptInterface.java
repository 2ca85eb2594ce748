package com.utils;

/** Called by the house banner's page when it is tapped. */
public interface MyJavascriptInterface {
    void onClick(String pn, String pn_, String check);
}
