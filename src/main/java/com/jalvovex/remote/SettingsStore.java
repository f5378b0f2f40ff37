/*
 * Process-wide wrapper over the default SharedPreferences. initialize must run before getInstance,
 * which otherwise returns null, and it creates the stored uuid if absent. Numeric settings are
 * kept as strings and parsed on read, so a non-numeric stored value makes the getter throw
 * NumberFormatException. The Bluetooth setters also write the communication mode, 1 for one device
 * and 2 for two, which getBluetoothDevice reads to choose the address.
 */
package com.jalvovex.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class SettingsStore {
    static SettingsStore instance;
    private Context context;

    private SettingsStore(Context ctx) {
        context = ctx;
    }
    static void initialize(Context ctx) {
        instance = new SettingsStore(ctx);
        instance.ensureUuid();
    }

    private void ensureUuid() {
        // Only an absent or empty uuid is replaced, so the id stays the same across launches once
        // written.
        if ("".equals(getPreferences().getString("uuid", ""))) {
            getPreferences().edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing value reads as 0; getKeyTimeout defaults to 5 and getCommunicationMode to 1.
     */
    int getFontSize() {
        return Integer.parseInt(getPreferences().getString("font_size", "0"));
    }

    String getBluetoothDevice(boolean smokeMeter) {
        // In mode 1, or when smokeMeter is false, the primary device is used; only mode 2 with
        // smokeMeter uses the second device.
        if (getCommunicationMode() == 1 || !smokeMeter) {
            return getPreferences().getString("bluetooth_device", "");
        } else {
            return getPreferences().getString("bluetooth_device2", "");
        }
    }

    /**
     * Switches back to mode 1 and leaves any stored second device in place.
     */
    void setBluetoothDevice(String device) {
        getPreferences()
                .edit()
                .putString("communication_mode", "1")
                .putString("bluetooth_device", device)
                .apply();
    }

    void setDualBluetoothDevices(String device1, String device2) {
        getPreferences()
                .edit()
                .putString("communication_mode", "2")
                .putString("bluetooth_device", device1)
                .putString("bluetooth_device2", device2)
                .apply();
    }

    int getKeyTimeout() {
         return Integer.parseInt(getPreferences().getString("key_timeout", "5"));
    }

    void setFirstRun(boolean firstRun) {
        getPreferences().edit().putBoolean("first_run", firstRun).apply();
    }

    int getCommunicationMode() {
        return Integer.parseInt(getPreferences().getString("communication_mode", "1"));
    }

    public String getUuid() {
        return getPreferences().getString("uuid", "");
    }

    /**
     * Reads true until setFirstRun(false) has been stored.
     */
    boolean isFirstRun() {
        return getPreferences().getBoolean("first_run", true);
    }

    boolean isKeepScreenOn() {
        return getPreferences().getBoolean("keep_screen_on", false);
    }
}
