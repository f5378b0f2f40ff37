/*
 * Records the Bluetooth address at which each instrument type was detected, one address per type,
 * and a later put replaces the earlier one. The constructor calls clear(), which swaps in a fresh
 * empty map, so the has and get methods work at once. A get for a type that was never recorded
 * returns null.
 */
package com.jalvovex.remote;

import java.util.HashMap;
import java.util.Map;

class InstrumentRegistry {
    private Map<DeviceType, String> addresses;

    InstrumentRegistry() {
        clear();
    }

    String getCombinedAddress() {
        return addresses.get(DeviceType.COMBINED);
    }

    void putAddress(DeviceType key, String value) {
        addresses.put(key, value);
    }

    boolean hasInstrument(DeviceType key) {
        return addresses.containsKey(key);
    }

    String getSmokeMeterAddress() {
        return addresses.get(DeviceType.SMOKE_METER);
    }

    String getGasAnalyzerAddress() {
        return addresses.get(DeviceType.GAS_ANALYZER);
    }

    boolean hasCombined() {
        return addresses.containsKey(DeviceType.COMBINED);
    }

    boolean hasSmokeMeter() {
        return addresses.containsKey(DeviceType.SMOKE_METER);
    }

    boolean hasGasAnalyzer() {
        return addresses.containsKey(DeviceType.GAS_ANALYZER);
    }

    void clear() {
        addresses = new HashMap<>();
    }
}
