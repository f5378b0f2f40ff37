/*
 * Starts the data server and one or two Bluetooth readers, whose frames arrive on the main looper
 * in onFrame. Each kind of frame updates the display, the new-test dialog or the data the server
 * hands out. Each status frame also starts a background licence check, whose result sets the
 * server's timeout, its clear-after-transmit flag and its readiness, and may open activation.
 * Pairing stops the readers; closing the pair screen with back reconnects using the saved
 * addresses.
 */
package com.jalvovex.remote;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalvovex.remote.protocol.DeviceInfo;
import com.jalvovex.remote.stats.StatsTracker;
import com.jalvovex.remote.stats.UrlEvent;

import java.io.IOException;

/**
 * The main screen: the analyzer's display, the log of served data, and the buttons that pair
 * instruments, activate them and start a test. Joins the instruments' frames to the data server.
 */
public class MainActivity extends FragmentActivity implements DataListener, PairFragment.Callback, View.OnClickListener {
    /**
     * The data server's listening port.
     */
    private static final int PORT = 8080;
    /**
     * Also the interval at which each reader resends a pending auth command.
     */
    private static final int INTERVAL_MS = 1000;

    GasSmokeHandler server;
    private I3sysRemoteApplication app;
    private BluetoothReaderThread smokeReader;
    private NewTestDialog newTestDialog;
    private ActivationDialog activationDialog;
    private PairFragment pairFragment;
    private ReadingStabilizer stabilizer = new ReadingStabilizer(0.3f, 200);
    /**
     * Read from the licence task's background thread.
     */
    private final SessionCache sessionCache = new SessionCache();
    /**
     * The newest status frame. It is null until the first one arrives, and lastModel gives ""
     * until then.
     */
    private DeviceInfo lastDeviceInfo;
    private TextView statusText;
    private TextView logText;
    /**
     * Bound to the main looper, so onFrame runs on the UI thread and may touch views, while the
     * readers only post to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onFrame);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (I3sysRemoteApplication) getApplication();
        SettingsStore settings = SettingsStore.getInstance();

        statusText = findViewById(R.id.statusText);
        logText = findViewById(R.id.logText);
        // A size of 0 or less keeps the layout's text size.
        if (settings.getFontSize() > 0) {
            statusText.setTextSize(settings.getFontSize());
        }
        if (settings.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        findViewById(R.id.btnPair).setOnClickListener(this);
        findViewById(R.id.btnActivate).setOnClickListener(this);
        findViewById(R.id.btnNewTest).setOnClickListener(this);

        server = new GasSmokeHandler(PORT, this);
        try {
            // If the server fails to start, the activity still runs and connects, but serves
            // nothing.
            server.start();
        } catch (IOException e) {
            Log.e("MainActivity", "Data server did not start", e);
        }
        newTestDialog = new NewTestDialog(this);
        activationDialog = new ActivationDialog(this);
        activationDialog.setOwnerActivity(this);

        // The intro opens on top of this screen, and the readers below still connect.
        if (settings.isFirstRun()) {
            startActivity(new Intent(this, IntroActivity.class));
        }
        connect();
    }

    @Override
    protected void onDestroy() {
        server.stop();
        stopReaders();
        super.onDestroy();
    }

    /**
     * Reads the saved instrument, and in communication mode 2 the smoke meter beside it.
     */
    private void connect() {
        SettingsStore settings = SettingsStore.getInstance();
        // false selects the main instrument's saved address and true the smoke meter's. The reader
        // is kept in the application so that other screens can reach it.
        app.readerThread = startReader(settings.getBluetoothDevice(false));
        // A second reader runs only in communication mode 2.
        smokeReader = settings.getCommunicationMode() == 2 ? startReader(settings.getBluetoothDevice(true)) : null;
    }

    private BluetoothReaderThread startReader(String address) {
        // An empty saved address means no reader, so the field stays null.
        if (address.isEmpty()) {
            return null;
        }
        BluetoothReaderThread reader = new BluetoothReaderThread(address, INTERVAL_MS, handler);
        // Enabled before start, so no frame parsed after connecting is dropped.
        reader.enableEmit();
        reader.start();
        return reader;
    }

    private void stopReaders() {
        if (app.readerThread != null) {
            app.readerThread.stop();
            // Nulling the field makes a second stopReaders call a no-op.
            app.readerThread = null;
        }
        if (smokeReader != null) {
            smokeReader.stop();
            smokeReader = null;
        }
    }

    private String lastModel() {
        return lastDeviceInfo == null ? "" : lastDeviceInfo.model;
    }

    private boolean onFrame(Message msg) {
        // Index 0 holds the parsed frame. The address at index 1 is ignored, so frames from either
        // reader are handled alike.
        Object frame = ((Object[]) msg.obj)[0];
        // what is the ordinal that dispatch posted.
        switch (MessageType.values()[msg.what]) {
            case STATUS_MESSAGE:
                onDeviceInfo((DeviceInfo) frame);
                break;
            case DISPLAY_MESSAGE:
                StatusMessage display = (StatusMessage) frame;
                statusText.setText(display.toText());
                newTestDialog.setFuelType(display.getFuelType());
                break;
            case PETROL_RESULT:
                PetrolResult result = (PetrolResult) frame;
                StatsTracker.logPetrolEvent(result, lastModel());
                stabilizer.addReadings(result);
                // Readings build up in the stabilizer, and the server gets gas data only once it
                // has frozen.
                if (stabilizer.isFrozen()) {
                    server.setGasData(ReportBuilder.formatReport(ReportBuilder.buildReport(stabilizer.getFrozenReadings())));
                }
                break;
            case SMOKE_RESULT:
                ResponseParser smokeResult = (ResponseParser) frame;
                StatsTracker.logDieselEvent(smokeResult, lastModel());
                // A result sets the smoke template and a readings frame sets the flush value. The
                // test shows template "smoke %FLUSH%" with flush "flush" served as "smoke flush",
                // and an empty flush served as "".
                server.setSmokeTemplate(ReportBuilder.buildTestReport(smokeResult.getDetailedReadings(), smokeResult.getCylinders()));
                break;
            case SMOKE_READINGS:
                server.setSmokeFlush(ReportBuilder.lastTestValue(((ResponseParser) frame).getReadings()));
                break;
            case ACK:
                // The instrument's ACK closes the new-test dialog.
                newTestDialog.dismissIfShowing();
                break;
        }
        // Returning true marks the message as handled.
        return true;
    }

    private void onDeviceInfo(DeviceInfo info) {
        lastDeviceInfo = info;
        StatsTracker.logDeviceInfo(info);
        newTestDialog.setMode(info.instrumentType);
        if (activationDialog.isShowing()) {
            activationDialog.onDeviceStatus(info);
        }
        // A new task runs for every status frame. The check runs off the main thread, and
        // onLicenceChecked runs back on it.
        new LicenceCheckTask(this, info).execute();
    }

    private void onLicenceChecked(DeviceInfo info, Config config, int result) {
        server.setTimeout(config.getTimeout());
        server.setClearAfterTransmit(config.isClearDataAfterTransmit());
        // The server serves data only when the match result is 0; the test shows a server that is
        // not ready returning "".
        server.setReady(result == 0);
        if (config.isActivationNeeded()) {
            // Activation kept open, then shown, then given the status, so the dialog has the
            // instrument's data at once.
            activationDialog.setKeepOpen(true);
            activationDialog.show();
            activationDialog.onDeviceStatus(info);
        }
    }

    /**
     * Sends the vehicle's settings to the instrument that tests this fuel.
     */
    void startPucTest(String fuelType, String vehicleType, String tachoName, String cylinderCount) {
        StatsTracker.resetStates();
        // A fresh stabilizer for each test, so readings from an earlier test cannot freeze this
        // one.
        stabilizer = new ReadingStabilizer(0.3f, 200);
        // Diesel goes to the smoke meter only in mode 2; every other case uses the main reader.
        boolean smokeMeter = "Diesel".equals(fuelType) && SettingsStore.getInstance().getCommunicationMode() == 2;
        BluetoothReaderThread reader = smokeMeter ? smokeReader : app.readerThread;
        reader.sendCommand(new VehicleConfig(fuelType, vehicleType, tachoName, cylinderCount).getCommands());
    }

    @Override
    public void record(String description, String uri, String body) {
        // record is called from the server's threads, so the view update and the log call are
        // moved onto the UI thread.
        runOnUiThread(() -> {
            logText.append(description + " " + uri + " " + body + "\n");
            StatsTracker.logUrl(new UrlEvent());
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnPair) {
            // The readers' sockets are closed while the pair screen is open; onBackPressed
            // reconnects.
            stopReaders();
            pairFragment = new PairFragment(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, pairFragment).commit();
        } else if (id == R.id.btnActivate) {
            activationDialog.show();
        } else if (id == R.id.btnNewTest) {
            newTestDialog.showIfHidden();
            Spinner cylinders = newTestDialog.findViewById(R.id.cylinders);
            // A new listener replaces the old one on each click. The selected item, such as "4",
            // is parsed as the cylinder count.
            cylinders.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long rowId) {
                    newTestDialog.setCylinderCount(Integer.parseInt(parent.getItemAtPosition(position).toString()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onScanStarted() {
    }

    /**
     * A scan or pairing is over; the pair screen stays open so its log can be read and another
     * scan started.
     */
    @Override
    public void onScanFinished() {
    }

    /**
     * Back closes the pair screen, saving what it detected, and reconnects.
     */
    @Override
    public void onBackPressed() {
        // Without a pair screen, back behaves as usual.
        if (pairFragment == null) {
            super.onBackPressed();
            return;
        }
        pairFragment.cleanup();
        getSupportFragmentManager().beginTransaction().remove(pairFragment).commit();
        pairFragment = null;
        // Reads the saved addresses again, so devices saved by the pair screen are used.
        connect();
    }

    /**
     * Asks the admin server for the instrument's configuration off the main thread.
     */
    private static class LicenceCheckTask extends AsyncTask<Void, Void, Config> {
        private MainActivity activity;
        private DeviceInfo info;
        private int result;

        LicenceCheckTask(MainActivity activity, DeviceInfo info) {
            this.activity = activity;
            this.info = info;
        }

        @Override
        protected Config doInBackground(Void... voids) {
            // Looks up the session by NDIR serial and by the tacho serial as a string.
            Config config = activity.sessionCache.getSession(info.ndirSerial, String.valueOf(info.tachoSerial));
            // The result is stored in a field on the background thread. AsyncTask makes it visible
            // to onPostExecute on the main thread.
            result = new ResultMatcher().evaluate(info, config);
            return config;
        }

        @Override
        protected void onPostExecute(Config config) {
            activity.onLicenceChecked(info, config, result);
        }
    }
}
