package com.jalvovex.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvovex.remote.service.ActivationResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    private static final String[] DISPLAY = {"CO    0.25 %vol", "HC     150 ppm", "CO2  14.50 %vol", "O2    0.50 %vol"};

    private ServerStandIn servers;
    private InstrumentStandIn instrument;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        servers = ServerStandIn.start();
        instrument = new InstrumentStandIn();
        SettingsStore.getInstance().setBluetoothDevice(ADDRESS);
        SettingsStore.getInstance().setFirstRun(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    @Test
    public void showsTheAnalyzerDisplayAndLogsTheStatus() throws Exception {
        instrument.send("noise".getBytes(StandardCharsets.US_ASCII));
        instrument.sendFrame(Frames.status("3039", "0007", "1234567", "ABCDEFGHIJKLMNOP", "64"));
        instrument.send(new byte[]{'x', 0x03, 'y'});
        instrument.sendFrame(Frames.display(DISPLAY, null));
        TextView status = activity.findViewById(R.id.statusText);

        Await.until(() -> status.getText().length() > 0, 10);

        assertEquals(String.format("%-20s\n%-20s\n%-20s\n%-20s", (Object[]) DISPLAY), status.getText().toString());
        Await.until(() -> logged("Add event to db Status"), 10);
    }

    @Test
    public void startsATestWithTheVehicleSettings() throws Exception {
        activity.findViewById(R.id.btnNewTest).performClick();
        NewTestDialog dialog = (NewTestDialog) ShadowDialog.getLatestDialog();
        Spinner fuel = dialog.findViewById(R.id.fuelType);
        Spinner vehicle = dialog.findViewById(R.id.vehicleType);
        Spinner cylinders = dialog.findViewById(R.id.cylinders);
        Spinner tacho = dialog.findViewById(R.id.tachoType);
        View start = dialog.findViewById(R.id.btnStartNewTest);
        assertFalse(start.isEnabled());
        instrument.sendFrame(Frames.display(DISPLAY, 'G'));
        Await.until(() -> vehicle.getCount() > 0, 10);
        assertTrue(start.isEnabled());
        assertEquals(3, fuel.getCount());

        vehicle.setSelection(3);
        cylinders.setSelection(3);
        Await.until(() -> tacho.getCount() == 5, 10);
        tacho.setSelection(4);
        start.performClick();

        byte[] expected = toBytes(new VehicleConfig("Petrol", "4 Wheeler BS-IV", "OBD 2", "4").getCommands());
        assertArrayEquals(new byte[]{2, (byte) 0xB0, '0', '1', '0', '7', '0', '3', '0', '3', 3}, expected);
        Await.until(() -> instrument.received().length >= expected.length, 10);
        assertArrayEquals(expected, instrument.received());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.new_test_progress_bar).getVisibility());
        instrument.send(Frames.ACK);
        Await.until(() -> !dialog.isShowing(), 10);

        activity.findViewById(R.id.btnNewTest).performClick();
        instrument.sendFrame(Frames.display(DISPLAY, 'S'));
        Await.until(() -> fuel.getVisibility() == View.GONE, 10);
        assertTrue(vehicle.getItemAtPosition(0).toString().startsWith("BS-"));
        List<String> tachos = new ArrayList<>();
        for (int i = 0; i < tacho.getCount(); i++) {
            tachos.add(((TachoAdapter) tacho.getAdapter()).getName(i));
        }
        assertTrue(tachos.contains("Piezo"));
    }

    private static byte[] toBytes(Iterable<Integer> values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        values.forEach(bytes::write);
        return bytes.toByteArray();
    }

    private static String http(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesReadingsToTheTestingSoftware() throws Exception {
        assertTrue(http("GET", "/i3sys/gas_t").contains("\"RPM\":\"2510\""));
        assertTrue(http("GET", "/i3sys/smoke_t").contains("\"Test1\":\"TR01;0.63;800;2600;60\""));
        assertEquals("", http("GET", "/i3sys/gas"));

        activity.server.setReady(true);
        activity.server.setTimeout(60);
        for (int i = 0; i < 3; i++) {
            instrument.sendFrame(Frames.petrol(2500, 25, 150, 1000));
        }
        Await.until(() -> !http("GET", "/i3sys/gas").isEmpty(), 10);
        String gas = http("GET", "/i3sys/gas");
        assertTrue(gas, gas.startsWith("{\"CO\":\"0.25\",\"CO2\":\"14.50\",\"HC\":\"150\",\"Lambda\":\"1.000\",\"Lambda_CO\":\"0.30\",\"O2\":\"0.50\",\"RPM\":\"2500\""));

        instrument.sendFrame(Frames.smokeResult("00" + "0384" + "09C4" + "46" + "0000" + "02C6"));
        instrument.sendFrame(Frames.smokeReadings("00" + "0384" + "09C4" + "4B"));
        Await.until(() -> !http("GET", "/i3sys/smoke").isEmpty(), 10);
        String smoke = http("GET", "/i3sys/smoke");
        assertTrue(smoke, smoke.contains("\"Test1\":\"TR01;0.71;900;2500;70\",\"Test2\":\"TR02;0.71;900;2500;70\""));
        assertTrue(smoke, smoke.contains("\"Test_AVG\":\"#TA;0.71\",\"Flush_Cyl\":\"#PT;900;2500;75\""));

        assertEquals("Invalid request", http("POST", "/i3sys/gas"));
        TextView log = activity.findViewById(R.id.logText);
        Await.until(() -> log.getText().toString().contains("Smoke Data /i3sys/smoke " + smoke), 10);
        for (String line : new String[]{"Gas Default Data /i3sys/gas_t", "Smoke Default Data /i3sys/smoke_t", "Gas Data /i3sys/gas"}) {
            assertTrue(line, log.getText().toString().contains(line));
        }
    }

    @Test
    public void activationIsRefusedUntilTheServerAcceptsIt() throws Exception {
        activity.findViewById(R.id.btnActivate).performClick();
        ActivationDialog dialog = (ActivationDialog) ShadowDialog.getLatestDialog();
        Button send = dialog.findViewById(R.id.btn_send_activation);
        Button complete = dialog.findViewById(R.id.complete_activation);
        EditText serial = dialog.findViewById(R.id.textEditSerialNumber);
        ((Spinner) dialog.findViewById(R.id.spinnerRegion)).setSelection(2);
        int[] fields = {R.id.textEditName, R.id.textEditAddress, R.id.textEditOwnerName, R.id.textEditOwnerPhone,
                R.id.textEditPinCode};
        String[] values = {"Test Centre", "1 Main Road", "Owner", "5550100", "560001"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        serial.setText("12345");
        assertFalse(send.isEnabled());
        dialog.dismiss();

        instrument.sendFrame(Frames.status("3039", "0007", "1234567", "ABCDEFGHIJKLMNOP"));
        Await.until(dialog::isShowing, 10);
        assertTrue(send.isEnabled());
        for (String zero : new String[]{"", "00"}) {
            serial.setText(zero);
            assertFalse(zero, send.isEnabled());
        }
        serial.setText("123456789012");
        assertTrue(send.isEnabled());
        serial.setText("12345");

        send.performClick();
        TextView info = dialog.findViewById(R.id.textViewInfo);
        Await.until(() -> info.getText().length() > 0, 10);
        assertEquals("Request submitted. Please contact i3sys", info.getText().toString());
        String request = servers.received("/activation/request/").get(0);
        assertTrue(request, request.contains("\"name\":\"Test Centre\"") && request.contains("\"region\":\"South\"")
                && request.contains("\"ndir_serial\":\"1234567\"") && request.contains("\"tacho_serial\":\"7\""));

        complete.performClick();
        Await.until(() -> !servers.received("/activation/response/").isEmpty(), 10);
        long settled = System.currentTimeMillis() + 1000;
        Await.until(() -> System.currentTimeMillis() > settled, 5);
        assertEquals(0, instrument.received().length);
        assertFalse(send.isEnabled());

        ActivationResponse accepted = new ActivationResponse();
        accepted.activated = true;
        accepted.instrumentSerial = 4660;
        accepted.instrumentId = "QRSTUVWXYZABCDEF";
        dialog.onActivationAccepted(null, accepted);
        byte[] auth = ("\u0002\u00b104660QRSTUVWXYZABCDEF\u0003").getBytes(StandardCharsets.ISO_8859_1);
        Await.until(() -> instrument.received().length >= auth.length, 10);
        assertArrayEquals(auth, Arrays.copyOf(instrument.received(), auth.length));

        instrument.sendFrame(Frames.status("1234", "0007", "1234567", "QRSTUVWXYZABCDEF"));
        Await.until(() -> logged("Add event to db ConfigEnd"), 10);
    }
}
