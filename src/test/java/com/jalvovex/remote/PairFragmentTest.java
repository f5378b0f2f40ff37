package com.jalvovex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PairFragmentTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        SettingsStore.getInstance().setFirstRun(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location is reported as enabled before any scan is started.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void broadcast(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        if (device != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        activity.sendBroadcast(intent);
        // Idling runs the registered receivers and whatever they post, so the log text and button
        // state are final when the helper returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the window at the middle of the given view.
     */
    private void tapAt(View view) {
        int[] place = new int[2];
        view.getLocationInWindow(place);
        // Window coordinates of the view's centre: a view placed at (40, 100) and sized 200 by 60
        // is tapped at (140, 130).
        float x = place[0] + view.getWidth() / 2f;
        float y = place[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Dispatching to the decor view rather than to the target view lets whatever is drawn on
        // top receive the tap, which is what the test checks.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans from the open pair screen, finding the given devices.
     */
    private void scan(BluetoothDevice... found) {
        // No real discovery runs; the broadcasts below replay its start, each found device and its
        // end, in that order.
        activity.findViewById(R.id.button_scan_devices).performClick();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        for (BluetoothDevice device : found) {
            broadcast(BluetoothDevice.ACTION_FOUND, device);
        }
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
    }

    @Test
    public void pairScreenStaysForAnotherScanAndBackSavesThePairedInstrument() throws Exception {
        activity.findViewById(R.id.btnPair).performClick();
        ShadowLooper.idleMainLooper();
        tapAt(activity.findViewById(R.id.btnNewTest));
        // The pair screen covers the main screen, so a tap over the New Test button must not reach
        // it and open its dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewTestDialog);
        ((CheckBox) activity.findViewById(R.id.uiGasAnalyzer)).setChecked(true);
        TextView log = activity.findViewById(R.id.textViewLog);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Phone");
        scan(phone);
        assertSame(log, activity.findViewById(R.id.textViewLog));
        assertTrue(log.getText().toString(), log.getText().toString().contains("Ignored Phone - 00:11:22:33:44:55"));
        // Only the phone was found, and it is not counted as an instrument, so the scan reports
        // zero of the one device it expects.
        assertTrue(log.getText().toString().contains("ERROR: Expected 1 device but found 0"));
        assertTrue(activity.findViewById(R.id.button_scan_devices).isEnabled());
        // A failed scan saves no device, and the enabled scan button above leaves room for a
        // retry.
        assertEquals("", SettingsStore.getInstance().getBluetoothDevice(false));

        InstrumentStandIn instrument = new InstrumentStandIn();
        BluetoothDevice analyzer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(analyzer).setName("i3sys-remote");
        // Bonded already, with a bond that removeBond can't remove.
        shadowOf(analyzer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(analyzer));
        // The status frame is queued on the shared socket before the scan, so it is already
        // waiting when the app reads from the analyzer.
        instrument.sendFrame(Frames.status("3039", "0007", "1234567", "ABCDEFGHIJKLMNOP"));
        scan(phone, analyzer);
        assertTrue(log.getText().toString().contains("Scan completed"));
        // Detection is awaited rather than asserted at once, and the log line and the re-enabled
        // scan button must both hold in the same check.
        Await.until(() -> log.getText().toString().contains("Detected GAS_ANALYZER in " + ADDRESS)
                && activity.findViewById(R.id.button_scan_devices).isEnabled(), 30);
        assertSame(log, activity.findViewById(R.id.textViewLog));
        // The checkbox for the detected type turns green, rgb(0, 127, 0).
        assertEquals(Color.rgb(0, 127, 0), ((CheckBox) activity.findViewById(R.id.uiGasAnalyzer)).getCurrentTextColor());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back closes the pair screen, so its log view is no longer in the activity's hierarchy.
        assertNull(activity.findViewById(R.id.textViewLog));
        assertEquals(ADDRESS, SettingsStore.getInstance().getBluetoothDevice(false));
        // Saving the instrument on back also leaves the application's reader thread set.
        assertNotNull(((I3sysRemoteApplication) activity.getApplication()).readerThread);
    }
}
