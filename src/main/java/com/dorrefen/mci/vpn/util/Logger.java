/*
 * Collects log lines in a list that several threads share, and derives the stopped and connected
 * flags from each line's event name. getInstance returns one shared Logger, created on its first
 * call.
 */
package com.dorrefen.mci.vpn.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tunnel service's event log ("event,arg,..." lines) and its state: stopped after
 * terminate_connect or stop_on_connecting until the next start_config_parse.
 */
public class Logger {
    private static Logger instance;
    /**
     * Each single call is synchronized, but iterating the list needs a copy or a lock on the list.
     */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean stop;
    private volatile boolean connected;

    /**
     * synchronized keeps two concurrent first callers from creating two instances.
     */
    public static synchronized Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void log(String line) {
        lines.add(line);
        String event = line.split(",", 2)[0];
        if (event.equals("start_config_parse")) {
            stop = false;
        } else if (event.equals("terminate_connect") || event.equals("stop_on_connecting")) {
            // Stopping also clears connected, so a stopped tunnel reads as not connected until
            // updateIsConnected sets the flag again.
            stop = true;
            connected = false;
        }
    }

    public boolean isStop() {
        return stop;
    }

    public void updateIsConnected(boolean connected) {
        this.connected = connected;
    }
}
