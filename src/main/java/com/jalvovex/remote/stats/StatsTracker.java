/*
 * Static entry point that turns app events into StatEvent JSON and hands it to a StatQueueManager
 * for storage and upload. init must run before events are stored, because storeEvent and
 * logDeviceInfo dereference the instance that init builds. Start-test events are stored at most
 * once per fuel type until resetStates clears the flags. Device status is stored only when a
 * device's info differs from the last report for its instrument type.
 */
package com.jalvovex.remote.stats;

import android.content.Context;
import android.util.Log;

import com.jalvovex.remote.DeviceType;
import com.jalvovex.remote.PetrolResult;
import com.jalvovex.remote.ResponseParser;
import com.jalvovex.remote.protocol.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class StatsTracker {

    /**
     * Set after the first petrol start-test event; while true, later petrol events are dropped.
     */
    private static boolean petrolLogged = false;
    private static boolean dieselLogged = false;

    public static void resetStates() {
        Log.i("StatsUploader", "Clear petrol/diesel states");
        dieselLogged = false;
        petrolLogged = false;
    }

    public static void init(Context context) {
        // Calling init again replaces the instance and starts another StatQueueManager, each with
        // its own upload thread.
        instance = new StatsTracker();
        instance.statusByDevice = new HashMap<>();
        instance.uploader = new StatQueueManager(context);
    }

    private static StatsTracker instance;

    public static void logPetrolEvent(PetrolResult result, String model) {
        if (petrolLogged) {
            return;
        }
        StartTestEvent event = new StartTestEvent();
        result.getFuelType();
        result.getVehicleType();
        result.getTachoName(model);
        result.getCylinders();
        storeEvent(event);
        // The flag is set only after storing, so if storeEvent throws, the flag stays false and a
        // later call tries again.
        petrolLogged = true;
    }

    public static void logDieselEvent(ResponseParser result, String model) {
        if (dieselLogged) {
            return;
        }
        StartTestEvent event = new StartTestEvent();
        result.getFuelType();
        result.getVehicleType();
        result.getTachoName(model);
        result.getCylinders();
        storeEvent(event);
        dieselLogged = true;
    }

    private static void storeEvent(StatEvent event) {
        // toJson runs twice, once for the log line and once for the stored details.
        Log.i("StatsUploader", "Add event to db " + event.type + " " + event.toJson());
        EventRecord eventRecord = new EventRecord();
        eventRecord.details = event.toJson();
        instance.uploader.enqueue(eventRecord);
    }

    private StatQueueManager uploader;

    public static void logConfigEnd(ConfigEndEvent event) {
        storeEvent(event);
    }

    public static void logUrl(UrlEvent urlEvent) {
        storeEvent(urlEvent);
    }

    private Map<DeviceType,DeviceInfo> statusByDevice;


    public static void logDeviceInfo(DeviceInfo deviceInfo) {
        DeviceInfo old = null;
        // For an instrument type seen for the first time, old stays null and is passed to isSameAs
        // as null.
        if (instance.statusByDevice.containsKey(deviceInfo.instrumentType)) {
            old = instance.statusByDevice.get(deviceInfo.instrumentType);
        }
        if (!deviceInfo.isSameAs(old)) {
            storeEvent(new StatusEvent(deviceInfo));
        }
        // The latest info is stored even when unchanged, so each comparison is against the last
        // report for that instrument type.
        instance.statusByDevice.put(deviceInfo.instrumentType,deviceInfo);
    }

    public static void logConfigStart() {
        storeEvent(new ConfigStartEvent());
    }

    public static void logStart() {
        storeEvent(new StartEvent());
    }
}
