package com.belvetec.ang.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The store of V2Ray servers (each a full JSON config under its guid) and the selected one, kept in
 * preferences: the MMKV native library does not load on the JVM.
 */
public final class MmkvManager {
    public static final MmkvManager INSTANCE = new MmkvManager();
    private static final String SELECTED = "selected_server";

    private SharedPreferences store() {
        return MyApplication.instance.getSharedPreferences("servers", Context.MODE_PRIVATE);
    }

    /** Stores a server config; its guid keeps the order of arrival. */
    public final String encodeServerConfig(String config) {
        String guid = String.format("%019d-%s", System.nanoTime(), UUID.randomUUID());
        store().edit().putString(guid, config).commit();
        return guid;
    }

    public final List<String> decodeServerList() {
        TreeMap<String, ?> all = new TreeMap<>(store().getAll());
        all.remove(SELECTED);
        return new ArrayList<>(all.keySet());
    }

    public final void removeAllServer() {
        store().edit().clear().commit();
    }

    public final void setSelectServer(String guid) {
        store().edit().putString(SELECTED, guid).commit();
    }

    /** The config of the selected server, or null. */
    public final String getSelectedConfig() {
        String guid = store().getString(SELECTED, null);
        return guid == null ? null : store().getString(guid, null);
    }
}
