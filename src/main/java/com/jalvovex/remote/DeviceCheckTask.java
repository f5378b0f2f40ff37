package com.jalvovex.remote;

import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * Starts a reader for one address that emits status messages to the handler; cancel() stops it.
 */
class DeviceCheckTask implements Callable<Void> {
    private BluetoothReaderThread measurement;
    private Handler handler;
    private String address;

    DeviceCheckTask(String address, Handler handler) {
        this.handler = handler;
        this.address = address;
    }

    void cancel() {
        // Null when call() never ran, then there is nothing to stop.
        if (this.measurement != null) {
            this.measurement.stop();
        }
    }

    public Void call() {
        // call() only starts the thread and returns at once, so the caller's timeout does not
        // bound the reading.
        this.measurement = new BluetoothReaderThread(this.address, 1000, this.handler);
        this.measurement.enableEmit();
        this.measurement.start();
        return null;
    }
}
