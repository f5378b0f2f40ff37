/*
 * Starts a BluetoothReaderThread for one address with the given handler, as a Callable so an
 * executor can run it under a timeout. call() returns as soon as the reader has started. cancel()
 * stops that reader and does nothing if call() has not run yet.
 */
package com.jalvovex.remote;

import android.os.Handler;

import java.util.concurrent.Callable;

class DeviceCheckTask implements Callable<Void> {
    private BluetoothReaderThread reader;
    private Handler handler;
    private String address;

    DeviceCheckTask(String address, Handler handler) {
        this.handler = handler;
        this.address = address;
    }

    void cancel() {
        if (this.reader != null) {
            this.reader.stop();
        }
    }

    public Void call() {
        this.reader = new BluetoothReaderThread(this.address, 1000, this.handler);
        this.reader.enableEmit();
        this.reader.start();
        return null;
    }
}
