/*
 * Defines the statistics event whose Type is "ConfigEnd", and turns a DeviceInfo into an ordered
 * map of named fields for that event.
 */
package com.jalvovex.remote.stats;

import com.jalvovex.remote.protocol.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigEndEvent extends StatEvent {

    public ConfigEndEvent() {
        // Overrides the empty type set by the StatEvent constructor, so toJson writes
        // "Type":"ConfigEnd".
        this.type = "ConfigEnd";
    }

    /**
     * LinkedHashMap keeps insertion order, so the keys always come out as ModelName, SerialNumber,
     * FirmwareVersion, FirmwareDate, NDIRErrors, Errors, TachoId; FirmwareDate is filled from
     * manufactureDate, and a null deviceInfo throws at the first put.
     */
    private Map<String, Object> buildConfigMap(DeviceInfo deviceInfo) {
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("ModelName",deviceInfo.model);
        entries.put("SerialNumber",deviceInfo.fullSerial);
        entries.put("FirmwareVersion",deviceInfo.firmwareVersion);
        entries.put("FirmwareDate",deviceInfo.manufactureDate);
        entries.put("NDIRErrors",deviceInfo.ndirErrors);
        entries.put("Errors",deviceInfo.errors);
        entries.put("TachoId",deviceInfo.tachoSerial);
        return entries;
    }

    public void logConfigValues(DeviceInfo deviceInfo) {
        Map<String, Object> entries = buildConfigMap(deviceInfo);
    }

    public void logConfigSnapshot(DeviceInfo deviceInfo) {
        Map<String, Object> entries = buildConfigMap(deviceInfo);
    }

    public void logConfigUpdate(DeviceInfo deviceInfo) {
        Map<String, Object> entries = buildConfigMap(deviceInfo);
    }

}
