package com.dorrefen.mci.vpn;

/** The tunnel service's last reported status (0 when it is not connected). */
public class ConnectStatus {
    private static final ConnectStatus instance = new ConnectStatus();
    private volatile int status;

    public static ConnectStatus getInstance() {
        return instance;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
