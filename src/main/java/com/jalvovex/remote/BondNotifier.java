/*
 * Reports, on its own thread, when a given Bluetooth device has joined the adapter's bonded set,
 * by polling instead of waiting for a broadcast. wake() stores the device and sets woken under the
 * shared lock. The loop sleeps on that lock until it is woken or stopped, then checks every five
 * seconds until the device is bonded, clears woken and calls the fragment's onBondResult on this
 * thread. stop() ends the waiting, and ends the polling after the current sleep.
 */
package com.jalvovex.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Set;

class BondNotifier implements Runnable {
    /**
     * Volatile because stop() writes it from another thread while the polling loop reads it
     * outside the lock.
     */
    private volatile boolean stopped;
    private PairFragment listener;
    private final Object lock = new Object();
    /**
     * Written by wake() before it takes the lock and read by the poller, so it must be volatile
     * for the poller to see the latest device.
     */
    private volatile BluetoothDevice device;
    /**
     * Set by wake() under the lock, so a wake that comes while the thread is not waiting is kept.
     */
    private boolean woken;

    BondNotifier(PairFragment listener) {
        this.listener = listener;
    }

    private void runNotifierLoop() throws InterruptedException {
        Log.i("PairNotifier", "Notifier starting");
        while (!stopped) {
            Log.e("PairNotifier", "Waiting...");
            synchronized (lock) {
                while (!woken && !stopped) {
                    lock.wait();
                }
            }
            while (!stopped) {
                Thread.sleep(5000);
                if (isBonded(device)) {
                    // Wakes for the device just reported are spent; one for the next device comes
                    // during onBondResult.
                    synchronized (lock) {
                        woken = false;
                    }
                    listener.onBondResult(BluetoothDevice.BOND_BONDED);
                    break;
                }
            }
        }
        Log.i("PairNotifier", "Notifier exiting");
    }

    private boolean isBonded(BluetoothDevice device) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        // Set.contains relies on BluetoothDevice equality, which compares addresses, so a fresh
        // object for the same device still matches.
        return devices.contains(device);
    }

    void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notify();
        }
    }

    void wake(BluetoothDevice device) {
        Log.e("PairNotifier", "Waking up for " + device.getAddress());
        this.device = device;
        synchronized (lock) {
            woken = true;
            lock.notify();
        }
    }

    @Override
    public void run() {
        stopped = false;
        try {
            runNotifierLoop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
