package com.jalvovex.remote;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each instrument type to the address it was detected at; at most one per type.
 */
class InstrumentRegistry {
    private Map<DeviceType, String> instrumentNames;

    InstrumentRegistry() {
        // clear() replaces the map, so it also serves to create it.
        clear();
    }

    String getCombinedName() {
        return instrumentNames.get(DeviceType.COMBINED);
    }

    /**
     * A second put for the same type overwrites the earlier address.
     */
    void putName(DeviceType key, String value) {
        instrumentNames.put(key, value);
    }

    boolean hasInstrument(DeviceType key) {
        return instrumentNames.containsKey(key);
    }

    String getSmokeMeterName() {
        return instrumentNames.get(DeviceType.SMOKE_METER);
    }

    String getGasAnalyzerName() {
        return instrumentNames.get(DeviceType.GAS_ANALYZER);
    }

    boolean hasCombined() {
        return instrumentNames.containsKey(DeviceType.COMBINED);
    }

    boolean hasSmokeMeter() {
        return instrumentNames.containsKey(DeviceType.SMOKE_METER);
    }

    boolean hasGasAnalyzer() {
        return instrumentNames.containsKey(DeviceType.GAS_ANALYZER);
    }

    void clear() {
        instrumentNames = new HashMap<>();
    }
}
