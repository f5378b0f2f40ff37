/*
 * Sets up the process-wide singletons in onCreate, before any activity is created. It also holds
 * the main instrument's reader, which MainActivity sets and clears.
 */
package com.jalvovex.remote;

import android.app.Application;

import com.jalvovex.remote.service.AppUtils;
import com.jalvovex.remote.service.DeviceIdentifier;
import com.jalvovex.remote.stats.StatsTracker;

/**
 * Process-wide set-up, and the reader of the main instrument shared by the screens.
 */
public class I3sysRemoteApplication extends Application {
    /**
     * Null until MainActivity connects to a saved address, and null again after its readers are
     * stopped.
     */
    public BluetoothReaderThread readerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsStore.initialize(this);
        AppUtils.setContext(this);
        DeviceIdentifier.initDeviceId(this);
        StatsTracker.init(this);
        ReportBuilder.formatter = new DateFormatter();
        StatsTracker.logStart();
    }
}
