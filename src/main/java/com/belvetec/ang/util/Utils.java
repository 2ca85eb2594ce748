/*
 * Asks the service to stop by sending MessageUtil's MSG_STATE_STOP message with empty content.
 */
package com.belvetec.ang.util;

import android.content.Context;

public final class Utils {
    public static final Utils INSTANCE = new Utils();

    public final void stopVService(Context context) {
        MessageUtil.INSTANCE.sendMsg2Service(context, MessageUtil.MSG_STATE_STOP, "");
    }
}
