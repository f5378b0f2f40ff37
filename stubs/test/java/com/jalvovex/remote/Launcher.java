/*
 * The start: runs MainActivity under Robolectric, with the instrument and server stand-ins, feeds
 * it the frames in stubs/frames.txt and prints what the main screen then shows. Run by surefire
 * on request (see README), not a test.
 */
package com.jalvovex.remote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String ADDRESS = "00:11:22:33:AA:BB";

    private static void print(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String kind = view.getClass().getSimpleName();
            screen.append("[").append(kind).append("]\n").append(((TextView) view).getText()).append("\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    @Test
    public void run() throws Exception {
        InstrumentStandIn instrument = new InstrumentStandIn();
        SettingsStore.getInstance().setBluetoothDevice(ADDRESS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get("stubs/frames.txt"))) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                instrument.sendFrame(line);
            }
        }
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }

        StringBuilder screen = new StringBuilder("===== Main screen (reading " + ADDRESS + ") =====\n");
        print(controller.get().getWindow().getDecorView(), screen);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        if (started != null) {
            screen.append("===== Started over it: ").append(started.getComponent().getShortClassName()).append(" =====\n");
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            screen.append("===== Showing above it: ").append(ShadowDialog.getLatestDialog().getClass().getSimpleName()).append(" =====\n");
        }
        System.out.println(screen.append("=====").toString());
        controller.destroy();
    }
}
