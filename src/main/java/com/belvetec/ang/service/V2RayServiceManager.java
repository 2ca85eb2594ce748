package com.belvetec.ang.service;

import android.content.Context;
import android.content.Intent;

import com.belvetec.ang.util.MmkvManager;

/** Starts the V2Ray VPN service with the selected server of MmkvManager's store. */
public final class V2RayServiceManager {
    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();

    public final void startV2Ray(Context context) {
        if (MmkvManager.INSTANCE.getSelectedConfig() != null) {
            context.startService(new Intent(context, V2RayVpnService.class));
        }
    }
}
