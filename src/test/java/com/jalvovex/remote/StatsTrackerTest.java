package com.jalvovex.remote;

import static org.junit.Assert.assertTrue;

import com.jalvovex.remote.stats.EventRecordDao;
import com.jalvovex.remote.stats.EventRecordDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class StatsTrackerTest {
    private static boolean anyOfType(List<String> events, String type) {
        return events.stream().anyMatch(json -> json.contains("\"Type\":\"" + type + "\""));
    }

    /**
     * Room refuses the main thread, which is the test's.
     */
    private static long queued() throws Exception {
        EventRecordDao dao = EventRecordDatabase.getInstance(RuntimeEnvironment.getApplication()).getEventRecordDao();
        // Each call makes a new single-thread executor and blocks on get until the count comes
        // back.
        return Executors.newSingleThreadExecutor().submit(dao::count).get();
    }

    @Test
    public void queuedEventsAreUploadedOnceTheServerCreatesThem() throws Exception {
        ServerStandIn servers = ServerStandIn.start();
        System.setProperty("puc.url", servers.url() + "/refused");
        SettingsStore.getInstance().setFirstRun(false);
        SettingsStore.getInstance().setBluetoothDevice("00:11:22:33:AA:BB");
        InstrumentStandIn instrument = new InstrumentStandIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            instrument.sendFrame(Frames.status("3039", "0008", "7654321", "ABCDEFGHIJKLMNOP"));
            // At least two events must be queued before a refused upload is awaited.
            Await.until(() -> queued() >= 2, 10);
            Await.until(() -> !servers.received("/refused/pucdata/basicevent").isEmpty(), 30);
            // An upload has been refused by now, and nothing was removed from the queue.
            assertTrue(queued() >= 2);

            System.setProperty("puc.url", servers.url());
            Await.until(() -> queued() == 0, 90);
            List<String> uploaded = servers.received("/pucdata/basicevent");
            // Both the Start and the Status event types are among the bodies posted to the working
            // path.
            assertTrue(uploaded.toString(), anyOfType(uploaded, "Start") && anyOfType(uploaded, "Status"));
        } finally {
            // Restored even on failure, since the property is global to the JVM and later tests
            // read it.
            System.setProperty("puc.url", servers.url());
            controller.destroy();
        }
    }
}
