/*
 * Checks how ResultMatcher scores a DeviceInfo against a status parsed from JSON: -1 when the
 * status does not apply, the status's error level when everything matches, and otherwise a sum of
 * mismatch flags. One helper builds a single analyzer, and each case varies the matching JSON body
 * one field at a time by plain string replacement.
 */
package com.jalvovex.remote;

import static org.junit.Assert.assertEquals;

import com.jalvovex.remote.protocol.DeviceInfo;

import org.junit.Test;

public class ResultMatcherTest {
    /**
     * Agrees with analyzer() on every checked field; the model differs only in case, so the model
     * comparison ignores case, and error 5 is the level a full match returns.
     */
    private static final String MATCHING = "\"initialized\":true,\"model\":\"epm1601\",\"instrument_id\":\"KEY\","
            + "\"instrument_serial\":4660,\"ndir_serial\":\"1234567\",\"error\":5";

    private static DeviceInfo analyzer(String firmware) {
        DeviceInfo info = new DeviceInfo();
        info.instrumentType = DeviceType.GAS_ANALYZER;
        info.model = "EPM1601";
        info.instrumentId = "KEY";
        info.instrumentSerial = 4660;
        info.ndirSerial = "1234567";
        info.firmwareVersion = firmware;
        return info;
    }

    private static int evaluate(DeviceInfo info, String json) {
        // The fragment is wrapped in braces here so each case can append or replace fields as
        // text.
        return new ResultMatcher().evaluate(info, DeviceStatus.fromJson("{" + json + "}"));
    }

    @Test
    public void configsThatDoNotApplyGiveMinusOne() {
        assertEquals(-1, evaluate(analyzer("1"), MATCHING.replace("\"initialized\":true", "\"initialized\":false")));
        assertEquals(-1, evaluate(analyzer("1"), MATCHING + ",\"activation_needed\":true"));
        assertEquals(-1, evaluate(analyzer("1"), MATCHING + ",\"demo\":true"));
        // A status with nothing set also gives -1.
        assertEquals(-1, new ResultMatcher().evaluate(analyzer("1"), new DeviceStatus()));
    }

    @Test
    public void aMatchGivesTheLevelAndEachMismatchItsFlag() {
        assertEquals(5, evaluate(analyzer("1"), MATCHING));
        assertEquals(1, evaluate(analyzer("1"), MATCHING.replace("KEY", "OTHER")));
        assertEquals(2, evaluate(analyzer("1"), MATCHING.replace("4660", "4661")));
        assertEquals(8, evaluate(analyzer("1"), MATCHING.replace("1234567", "7654321")));
        // Model, serial and NDIR serial all differ: 1 + 2 + 8 = 11, so the model mismatch counts 1
        // here, the same as an instrument ID mismatch.
        assertEquals(11, evaluate(analyzer("1"), MATCHING.replace("epm1601", "EDM1601").replace("4660", "1").replace("1234567", "2")));
    }

    @Test
    public void wildcardsSkipTheirChecks() {
        // An all-zero NDIR serial in the status skips that check.
        assertEquals(5, evaluate(analyzer("1"), MATCHING.replace("1234567", "0000000")));
        DeviceInfo unnumbered = analyzer("1");
        unnumbered.ndirSerial = "ABC1234";
        assertEquals(5, evaluate(unnumbered, MATCHING));
        DeviceInfo smokeMeter = analyzer("1");
        smokeMeter.instrumentType = DeviceType.SMOKE_METER;
        // Smoke meters skip the NDIR check, so a different NDIR serial still gives the level.
        assertEquals(5, evaluate(smokeMeter, MATCHING.replace("1234567", "7654321")));
        // With firmware 2 neither the instrument ID nor the serial is compared.
        assertEquals(5, evaluate(analyzer("2"), MATCHING.replace("KEY", "OTHER").replace("4660", "1")));
    }
}
