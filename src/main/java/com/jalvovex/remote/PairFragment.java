/*
 * Drives a screen that finds remote instruments over Bluetooth, pairs with each one and learns
 * which instrument type it is. The user ticks the expected instruments and starts discovery. A
 * broadcast receiver collects devices accepted by DeviceNameFilter. If the count matches the
 * ticks, a worker thread re-bonds each device in turn. BondNotifier's thread reports each bond and
 * opens a short reader session, whose status messages reach onStatus through PairHandler and
 * record each address in the registry. expectedActions decides which broadcasts are acted on at
 * each stage, and cleanup() saves the chosen addresses.
 */
package com.jalvovex.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvovex.remote.protocol.DeviceInfo;
import com.jalvovex.remote.service.DeviceNameFilter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PairFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Callback listener;
    /**
     * True only when at least one box is ticked and the combined box is not ticked together with
     * another box. It gates the start button and countSelected.
     */
    private boolean hasSelection;
    private CheckBox combinedBox;
    private Button startButton;
    private TextView deviceCountText;
    /**
     * A LinkedHashSet, created in onActivityCreated, so it drops repeated devices and pairing
     * follows the discovery order.
     */
    private Collection<BluetoothDevice> foundDevices;
    private Handler handler;
    private InstrumentRegistry instrumentRegistry;
    private BluetoothReaderThread checkReader;
    private BroadcastReceiver statusReceiver;
    private TextView logView;
    private CheckBox smokeMeterBox;
    private CheckBox gasAnalyzerBox;
    /**
     * Devices still to be paired. The head is the one being paired now, and onBondResult removes
     * it before moving on.
     */
    private List<BluetoothDevice> pendingDevices;
    private BluetoothDevice currentDevice;
    /**
     * The receiver ignores bond-state changes while this is false, so bond changes caused by
     * unpair() are not taken as the new bond.
     */
    private boolean bondWaiting;
    /**
     * Holds the broadcast actions the receiver acts on. startScan sets the discovery actions,
     * pairNext sets the bond and pairing-request actions, and finishScan empties the list so later
     * broadcasts are dropped.
     */
    private Collection<String> expectedActions;
    private ProgressBar progressBar;
    private BondNotifier notifier;

    PairFragment(Callback listener) {
        this.listener = listener;
    }

    /**
     * Returns null for NONE or any other type without a box; onStatus checks for that before use.
     */
    private CheckBox getBoxFor(DeviceType type) {
        switch (type) {
            case COMBINED:
                return combinedBox;
            case GAS_ANALYZER:
                return gasAnalyzerBox;
            case SMOKE_METER:
                return smokeMeterBox;
            default:
                return null;
        }
    }

    private void setWhiteText(CheckBox box) {
        box.setTextColor(Color.WHITE);
    }

    /**
     * Formats on the calling thread but appends on the UI thread, so the receiver, the pairing
     * thread and the notifier thread can all log. The fragment must still be attached, since
     * getActivity() is used.
     */
    private void logFormatted(String format, Object... args) {
        String message = String.format(format, args);
        getActivity().runOnUiThread(() -> {
            logView.append(message);
            logView.append("\n");
        });
    }

    private void setSelectionEnabled(boolean enabled) {
        smokeMeterBox.setEnabled(enabled);
        gasAnalyzerBox.setEnabled(enabled);
        combinedBox.setEnabled(enabled);
    }

    /**
     * Returns early when the device has no bond, so only an existing bond is removed. Any failure
     * of the reflective call is logged, not thrown.
     */
    private void unpair(BluetoothDevice device) {
        if (!BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device)) {
            return;
        }

        try {
            logFormatted("Unpairing %s - %s", device.getName(), device.getAddress());
            // removeBond is not part of the public BluetoothDevice API, so it is looked up and
            // invoked by reflection.
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            logFormatted("Unpair success");
        } catch (Exception e) {
            logFormatted("Error while unpairing - %s", e.getMessage());
        }
    }

    private void setGreenText(CheckBox box) {
        box.setTextColor(Color.rgb(0, 127, 0));
    }

    /**
     * Green marks a type detected at a ticked box; resetBoxColors turns all boxes white again
     * before each scan.
     */
    private void highlight(DeviceType type) {
        CheckBox box;
        switch (type) {
            case COMBINED:
                box = this.combinedBox;
                break;
            case SMOKE_METER:
                box = this.smokeMeterBox;
                break;
            case GAS_ANALYZER:
                box = this.gasAnalyzerBox;
                break;
            default:
                return;
        }
        setGreenText(box);
    }

    /**
     * When both gas analyzer and smoke meter are ticked, the dual setting is written only if both
     * were detected, and the single-device setting is left alone. Otherwise the first ticked box
     * is used, checking combined, then gas analyzer, then smoke meter. If that instrument was not
     * detected, nothing is saved. For example, with combined ticked but only a gas analyzer found,
     * no setting changes.
     */
    private void saveSelection() {
        boolean combined = this.combinedBox.isChecked();
        boolean analyzer = this.gasAnalyzerBox.isChecked();
        boolean meter = this.smokeMeterBox.isChecked();
        boolean foundCombined = this.instrumentRegistry.hasCombined();
        boolean foundMeter = this.instrumentRegistry.hasSmokeMeter();
        boolean foundAnalyzer = this.instrumentRegistry.hasGasAnalyzer();
        String selected = "";
        if (meter && analyzer) {
            if (foundMeter && foundAnalyzer) {
                SettingsStore.getInstance().setDualBluetoothDevices(this.instrumentRegistry.getGasAnalyzerAddress(),
                        this.instrumentRegistry.getSmokeMeterAddress());
            }
        } else {
            selected = combined ? (foundCombined ? this.instrumentRegistry.getCombinedAddress() : "") :
                    (analyzer ? (foundAnalyzer ? this.instrumentRegistry.getGasAnalyzerAddress() : "") :
                            (meter ? (foundMeter ? this.instrumentRegistry.getSmokeMeterAddress() : "") : ""));
        }
        if (!selected.isEmpty()) {
            SettingsStore.getInstance().setBluetoothDevice(selected);
        }
    }

    private void resetBoxColors() {
        setWhiteText(this.combinedBox);
        setWhiteText(this.gasAnalyzerBox);
        setWhiteText(this.smokeMeterBox);
    }

    /**
     * Returns -1 when there is no valid selection. A found count is never negative, so
     * validateAndPair then reports an error instead of pairing.
     */
    private int countSelected() {
        if (!this.hasSelection) {
            return -1;
        }
        int count = 0;
        if (this.gasAnalyzerBox.isChecked()) {
            ++count;
        }

        if (smokeMeterBox.isChecked()) {
            ++count;
        }
        if (combinedBox.isChecked()) {
            ++count;
        }
        return count;
    }

    /**
     * The UI reset is posted to the UI thread, but expectedActions is cleared at once on the
     * calling thread.
     */
    private void finishScan() {
        this.getActivity().runOnUiThread(() -> {
            setSelectionEnabled(true);
            progressBar.setVisibility(View.INVISIBLE);
            startButton.setEnabled(true);
            listener.onScanFinished();
        });
        expectedActions = Collections.emptyList();
    }

    /**
     * For example, with two boxes ticked and three accepted devices, the log shows "Expected 2
     * devices but found 3" and the scan ends without pairing.
     */
    private void validateAndPair() {
        int expected = countSelected();
        int found = foundDevices.size();
        if (expected == found) {
            logFormatted("Start pairing");
            // Off the UI thread, as pairNext waits there for an old bond to go.
            new Thread(this::startPairing).start();
        } else {
            String plural = expected > 1 ? "s" : "";
            logFormatted("ERROR: Expected %d device%s but found %d", expected, plural, found);
            finishScan();
        }
    }

    /**
     * Called first from the startPairing thread and later from onBondResult on the notifier
     * thread. The unpair wait and the bonding calls therefore block whichever of those threads
     * runs it, never the UI thread.
     */
    private void pairNext() {
        if (!pendingDevices.isEmpty()) {
            this.expectedActions = Arrays.asList(
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                    BluetoothDevice.ACTION_PAIRING_REQUEST);
            // A device stays in the list until onBondResult removes it, so the head is the device
            // whose bond is awaited.
            this.currentDevice = pendingDevices.get(0);
            logFormatted("Start pairing with %s - %s", currentDevice.getName(), currentDevice.getAddress());
            // Cleared before unpair so that its bond broadcasts are ignored, and set again only
            // just before createBond.
            this.bondWaiting = false;
            unpair(currentDevice);
            // Busy-waits on this thread, for at most 5 seconds, until the old bond is gone, so
            // createBond starts from an unbonded device.
            for (int i = 0; i < 25 && currentDevice.getBondState() == BluetoothDevice.BOND_BONDED; i++) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.bondWaiting = true;
            currentDevice.createBond();
            setPin();
            // The notifier polls for the new bond even when no bond broadcast arrives.
            notifier.wake(currentDevice);
        } else {
            // An empty list means every device has had its turn, so the screen is handed back to
            // the user.
            finishScan();
            Log.i("PairActivity", "ALL DONE");
        }
    }

    /**
     * Recomputes hasSelection on every tick change. For example, gas plus smoke gives true, while
     * combined plus smoke gives false and a toast.
     */
    private void updateStartButton() {
        boolean gas = this.gasAnalyzerBox.isChecked();
        boolean smoke = this.smokeMeterBox.isChecked();
        boolean combined = this.combinedBox.isChecked();
        if (!gas && !smoke && !combined) {
            this.hasSelection = false;
        } else {
            // && binds tighter than ||, so this reads as: combined is unticked, or it is the only
            // box ticked.
            this.hasSelection = !combined || !gas && !smoke;
            if (!this.hasSelection) {
                toast("Combined Instrument cannot be used with Gas Analyzer or Smoke Meter");
            }
        }
        startButton.setEnabled(hasSelection);
    }

    /**
     * The hidden setPin method is called by reflection with the PIN's bytes. It runs right after
     * createBond and again on each pairing-request broadcast, and a failure is only logged.
     */
    private void setPin() {
        String pin = "i307";
        byte[] bytes = pin.getBytes();

        try {
            Log.d("PairActivity", "Try to set the PIN");
            Method m = currentDevice.getClass().getMethod("setPin", byte[].class);
            m.invoke(currentDevice, bytes);
            Log.d("PairActivity", "Success to add the PIN.");
        } catch (Exception e) {
            Log.e("PairActivity", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registered at most once per fragment, on the first scan that starts, and kept until
     * cleanup() unregisters it. Filtering by stage happens through expectedActions, not through
     * the IntentFilter.
     */
    private void registerStatusReceiver() {
        if (this.statusReceiver != null) {
            return;
        }

        this.statusReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.e("PairActivity", "Got event " + action);
                // Drops every broadcast the current stage does not expect; after finishScan that
                // is all of them.
                if (!PairFragment.this.expectedActions.contains(action)) {
                    return;
                }

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.e("PairActivity", "Found " + device.getName() + " " + device.getAddress());
                    // A device reported more than once during discovery is counted only once.
                    if (PairFragment.this.foundDevices.contains(device)) {
                        return;
                    }

                    // Rejected devices are logged but not kept, so the count on screen and the
                    // count checked in validateAndPair only include accepted devices.
                    if (new DeviceNameFilter().isRemoteDevice(device)) {
                        PairFragment.this.foundDevices.add(device);
                        PairFragment.this.logFormatted("Found %s - %s", device.getName(), device.getAddress());
                    } else {
                        Log.i("PairActivity", "Device " + device.getName() + " " + device.getAddress() + " ignored");
                        PairFragment.this.logFormatted("Ignored %s - %s", device.getName(), device.getAddress());
                    }
                    PairFragment.this.deviceCountText.setText("Instruments Found: " + PairFragment.this.foundDevices.size());
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Log.e("PairActivity", "Discovery finished");
                    PairFragment.this.logFormatted("Scan completed");
                    // Runs on the UI thread; the pairing itself is moved to a worker thread inside
                    // validateAndPair.
                    PairFragment.this.validateAndPair();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    Log.i("PairActivity", "Discovery started");
                    PairFragment.this.logFormatted("Finding Bluetooth Devices...");
                    showScanning();
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    PairFragment.this.setPin();
                } else {
                    // Bond changes are acted on only after pairNext has called createBond for the
                    // current device.
                    if (!PairFragment.this.bondWaiting || !BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        return;
                    }

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // -1 is the value used when the extra is missing, and it never equals
                    // BOND_BONDED, so such a broadcast is dropped below.
                    int oldState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                    int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    Log.i("PairActivity", "Bond state changed from " + oldState + " to " + newState + " for " + device.getAddress());
                    // Only a change to BOND_BONDED for the device being paired gets through;
                    // changes for other devices are ignored.
                    if (PairFragment.this.currentDevice == null || newState != BluetoothDevice.BOND_BONDED || !device.getAddress().equals(PairFragment.this.currentDevice.getAddress())) {
                        return;
                    }
                }
                // Reached for every accepted action except ignored bond changes; once pairing has
                // chosen currentDevice, the notifier then starts polling for it.
                if (currentDevice != null) {
                    notifier.wake(currentDevice);
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        getActivity().registerReceiver(statusReceiver, filter);
    }

    private void showScanning() {
        setSelectionEnabled(false);
        startButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the registry so addresses detected in an earlier run do not carry over.
     */
    private void startPairing() {
        this.instrumentRegistry.clear();
        this.pendingDevices.clear();
        // Works on a copy, so removing paired devices leaves foundDevices and its count intact.
        this.pendingDevices.addAll(foundDevices);

        if (pendingDevices.isEmpty()) {
            logFormatted("No devices to pair. Stop");
        } else {
            logFormatted("Pairing with %d devices", pendingDevices.size());
            pairNext();
        }
    }

    /**
     * Discovery is restarted from scratch: Bluetooth is switched on and any running discovery is
     * cancelled first. Location must be on, since discovery results need it.
     */
    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }

        if (!new LocationHelper().isLocationEnabled(getActivity())) {
            toast("Please enable location for scanning nearby devices");
            return;
        }

        // Set before startDiscovery so that the discovery-started broadcast is already accepted
        // when it arrives.
        this.expectedActions = Arrays.asList(BluetoothAdapter.ACTION_DISCOVERY_STARTED,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED,
                BluetoothDevice.ACTION_FOUND);
        // Fails while Bluetooth is still turning on after enable().
        if (!adapter.startDiscovery()) {
            toast("Bluetooth is turning on. Please scan again");
            return;
        }
        resetBoxColors();
        // The previous results are cleared only once discovery has actually started, so a refused
        // attempt keeps them.
        foundDevices.clear();
        pendingDevices.clear();
        logView.setText("");
        registerStatusReceiver();
        listener.onScanStarted();
    }

    public <T extends View> T findView(int res) {
        return getView().findViewById(res);
    }

    /**
     * Runs on the caller's thread, which is the notifier thread when it is called from
     * onBondResult. invokeAll returns soon, because call() only starts the reader.
     */
    public void checkDevice(BluetoothDevice device) {
        logFormatted("Checking %s - %s", device.getName(), device.getAddress());
        DeviceCheckTask task = new DeviceCheckTask(device.getAddress(), handler);
        ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            executor.invokeAll(Collections.singletonList(task), 5, TimeUnit.SECONDS);
            // The executor is not shut down yet, so this waits the full five seconds. That is the
            // window the reader has to send status before cancel stops it.
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.i("PairActivity", "Interrupted");
        }

        task.cancel();
        executor.shutdown();
    }

    /**
     * Runs on the UI thread through PairHandler. Only the first detection of each type is handled.
     */
    void onStatus(DeviceInfo info, String address) {
        Log.i("PairActivity", "Got status message " + info);
        if (info.instrumentType != DeviceType.NONE) {
            if (!this.instrumentRegistry.hasInstrument(info.instrumentType)) {
                logFormatted("Detected %s in %s", info.instrumentType, address);
                CheckBox box = this.getBoxFor(info.instrumentType);
                // A detected type whose box is unticked is logged as an error and not recorded, so
                // a later status for the same type is reported again.
                if (box != null && box.isChecked()) {
                    this.instrumentRegistry.putAddress(info.instrumentType, address);
                    this.highlight(info.instrumentType);
                } else {
                    logFormatted("Error: Detected %s but you have not selected it", info.instrumentType);
                }

                if (this.checkReader != null) {
                    this.checkReader.stop();
                    this.checkReader = null;
                }

            }
        }
    }

    void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Saves the selection before anything is torn down. It needs the activity, both for the
     * settings it reads and for unregistering the receiver.
     */
    void cleanup() {
        this.saveSelection();

        if (notifier != null) {
            notifier.stop();
        }
        try {
            // Throws IllegalArgumentException if the receiver was never registered; that is
            // swallowed.
            this.getActivity().unregisterReceiver(this.statusReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * In the shown code BondNotifier calls this with BOND_BONDED on its own thread. That thread
     * then runs the device check and pairNext, so each device's pairing follows from the previous
     * one's result.
     */
    public void onBondResult(int state) {
        boolean success = state == BluetoothDevice.BOND_BONDED;
        String result = success ? "successful" : "failed";
        logFormatted("Pairing with %s - %s %s", currentDevice.getName(), currentDevice.getAddress(), result);

        Log.i("PairActivity", "Pairing complete for " + currentDevice.getAddress());
        if (success) {
            checkDevice(currentDevice);
        }

        Log.i("PairActivity", "Device removed");
        // Removal is by equality, so the head added by startPairing is dropped and pairNext moves
        // on to the next device.
        pendingDevices.remove(currentDevice);
        pairNext();
    }

    /**
     * Creates all per-screen state before the notifier thread starts, because the notifier calls
     * back into this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.gasAnalyzerBox = findView(R.id.uiGasAnalyzer);
        this.smokeMeterBox = findView(R.id.uiSmokeMeter);
        this.combinedBox = findView(R.id.uiCombined);
        this.startButton = findView(R.id.button_scan_devices);
        this.deviceCountText = findView(R.id.textViewDeviceList);
        this.logView = findView(R.id.textViewLog);
        this.logView.setMovementMethod(new ScrollingMovementMethod());
        this.gasAnalyzerBox.setOnCheckedChangeListener(this);
        this.smokeMeterBox.setOnCheckedChangeListener(this);
        this.combinedBox.setOnCheckedChangeListener(this);
        this.startButton.setOnClickListener(this);
        // Must exist before any scan, since startScan and the receiver use it without a null
        // check.
        this.foundDevices = new LinkedHashSet<>();
        this.hasSelection = false;
        this.pendingDevices = new ArrayList<>();
        progressBar = findView(R.id.btScanningProgressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        this.instrumentRegistry = new InstrumentRegistry();
        this.bondWaiting = false;
        this.expectedActions = new ArrayList<>();
        // Created here on the UI thread, so its handleMessage and therefore onStatus run on the UI
        // thread.
        this.handler = new PairHandler(this);
        updateStartButton();
        notifier = new BondNotifier(this);
        // Each call starts another notifier thread; cleanup() stops only the latest one stored in
        // notifier.
        new Thread(notifier).start();
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.updateStartButton();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.button_scan_devices) {
            this.startScan();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_pair, container, false);
    }

    /**
     * Told when a scan has started, and when the scan or the pairing is over.
     */
    interface Callback {
        void onScanStarted();

        void onScanFinished();
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep a discarded fragment alive.
     * Messages arriving after the fragment is collected are dropped.
     */
    static class PairHandler extends Handler {

        private final WeakReference<PairFragment> fragment;

        PairHandler(PairFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            // what is taken as a MessageType ordinal, and an out-of-range value throws. For a
            // status message, obj is an array holding the DeviceInfo and then the address.
            if (MessageType.values()[msg.what] == MessageType.STATUS_MESSAGE) {
                Object[] array = (Object[]) msg.obj;
                DeviceInfo info = (DeviceInfo) array[0];
                String address = String.valueOf(array[1]);

                if (this.fragment.get() != null) {
                    this.fragment.get().onStatus(info, address);
                }
            }
        }
    }
}
