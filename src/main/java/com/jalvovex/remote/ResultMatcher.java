/*
 * Compares a device status with the stored Config. It returns -1 when no check applies, a bit mask
 * when identity or serials differ, and otherwise the config's own error code.
 */
package com.jalvovex.remote;

import com.jalvovex.remote.protocol.DeviceInfo;

public class ResultMatcher {
    /**
     * The model is compared ignoring case; a config without a model always counts as a mismatch.
     */
    private boolean matchesIdentity(DeviceInfo status, Config config) {
        return config.getModel() != null &&
                status.model.toUpperCase().equals(config.getModel().toUpperCase()) &&
                status.instrumentId.equals(config.getInstrumentId());
    }

    /**
     * Only an all-digit analyzer serial on a gas-capable device is compared. A config serial of
     * "0000000", other device types and non-digit serials all pass.
     */
    private boolean matchesAnalyzerSerial(DeviceInfo status, Config config) {
        if ("0000000".equals(config.getNdirSerial())) return true;
        if (status.instrumentType == DeviceType.GAS_ANALYZER || status.instrumentType == DeviceType.COMBINED) {
            if (status.ndirSerial.matches("[0-9]+")) {
                return status.ndirSerial.equals(config.getNdirSerial());
            }
        }
        return true;
    }

    private boolean matchesSequence(DeviceInfo status, Config config) {
        return status.instrumentSerial == config.getInstrumentSerial();
    }

    /**
     * Bits: 1 for model or instrument id, 2 for instrument serial, 8 for analyzer serial; a wrong
     * model and a wrong serial give 3. Firmware version "2" skips every check and returns 0.
     */
    private int computeMismatchFlags(DeviceInfo status, Config config) {
        if ("2".equals(status.firmwareVersion)) return 0;
        int mismatch = 0;
        if (!matchesIdentity(status, config)) {
            mismatch |= 1;
        }
        if (!matchesSequence(status, config)) {
            mismatch |= 2;
        }
        if (!matchesAnalyzerSerial(status, config)) {
            mismatch |= 8;
        }
        return mismatch;
    }

    public int evaluate(DeviceInfo data, Config config) {
        if (!config.isInitialized() || config.isActivationNeeded() || config.isDemo()) {
            return -1;
        }

        int mismatch = computeMismatchFlags(data, config);
        if (mismatch != 0) {
            return mismatch;
        }

        return config.getError();
    }

    boolean isNewResult(DeviceInfo data, int result) {
        // Also false when the result equals the error the device already reports.
        return result != -1 && result != data.errors;
    }
}
