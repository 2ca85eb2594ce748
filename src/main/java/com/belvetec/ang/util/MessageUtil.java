/*
 * Wraps each message as a broadcast with an int "key" extra and a Serializable "content" extra.
 * Messages for the service go to ACTION_SERVICE and messages for screens go to ACTION_ACTIVITY.
 */
package com.belvetec.ang.util;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/** Messages between the screens and the V2Ray service, as broadcasts inside the app. */
public final class MessageUtil {
    public static final MessageUtil INSTANCE = new MessageUtil();
    public static final String ACTION_SERVICE = "com.belvetec.ang.action.service";
    public static final String ACTION_ACTIVITY = "com.belvetec.ang.action.activity";
    /**
     * Receivers compare these codes against the int "key" extra.
     */
    public static final int MSG_STATE_STOP = 4;
    public static final int MSG_MEASURE_DELAY = 6;
    public static final int MSG_MEASURE_DELAY_SUCCESS = 61;

    public final void sendMsg2Service(Context context, int what, Serializable content) {
        send(context, ACTION_SERVICE, what, content);
    }

    public final void sendMsg2UI(Context context, int what, Serializable content) {
        send(context, ACTION_ACTIVITY, what, content);
    }

    private void send(Context context, String action, int what, Serializable content) {
        // setPackage keeps delivery inside this app, which lets the service register its receiver
        // as not exported.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("key", what).putExtra("content", content));
    }
}
