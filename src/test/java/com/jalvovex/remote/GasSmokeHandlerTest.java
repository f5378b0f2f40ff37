/*
 * Tests the data server's dataForPath directly, with port 0 and a recorder that does nothing,
 * covering readiness, staleness and clear-after-transmit. readyServer makes a ready server with
 * fresh gas and smoke data for each case.
 */
package com.jalvovex.remote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GasSmokeHandlerTest {
    private static GasSmokeHandler readyServer(int timeout) {
        GasSmokeHandler server = new GasSmokeHandler(0, (description, uri, body) -> { });
        server.setReady(true);
        server.setTimeout(timeout);
        server.setGasData("gas");
        // %FLUSH% is filled with the flush value, so "/i3sys/smoke" serves "smoke flush".
        server.setSmokeTemplate("smoke %FLUSH%");
        server.setSmokeFlush("flush");
        return server;
    }

    @Test
    public void dataIsServedOnlyWhenReadyAndNotStale() throws InterruptedException {
        GasSmokeHandler server = readyServer(60);
        assertEquals("gas", server.dataForPath("/i3sys/gas", ""));
        assertEquals("smoke flush", server.dataForPath("/i3sys/smoke", ""));
        server.setSmokeFlush("");
        assertEquals("", server.dataForPath("/i3sys/smoke", ""));
        server.setReady(false);
        assertEquals("", server.dataForPath("/i3sys/gas", ""));

        // With a timeout of 0, the 20 ms sleep makes both the gas and the smoke data stale.
        server = readyServer(0);
        Thread.sleep(20);
        assertEquals("", server.dataForPath("/i3sys/gas", ""));
        assertEquals("", server.dataForPath("/i3sys/smoke", ""));
        server.setReady(true);
        // New data together with a longer timeout is served again.
        server.setGasData("again");
        server.setTimeout(60);
        assertEquals("again", server.dataForPath("/i3sys/gas", ""));
    }

    @Test
    public void dataIsClearedAfterARequestWithAnOriginWhenClearAfterTransmitIsSet() {
        GasSmokeHandler server = readyServer(60);
        // Without clear-after-transmit, requests with an origin leave the data in place.
        assertEquals("gas", server.dataForPath("/i3sys/gas", "http://desk"));
        assertEquals("gas", server.dataForPath("/i3sys/gas", "http://desk"));

        server.setClearAfterTransmit(true);
        // With the flag set, a request with an empty origin still does not clear the data; the
        // next request with an origin clears it.
        assertEquals("gas", server.dataForPath("/i3sys/gas", ""));
        assertEquals("gas", server.dataForPath("/i3sys/gas", "http://desk"));
        assertEquals("", server.dataForPath("/i3sys/gas", "http://desk"));
        // Smoke data is cleared the same way, after its own request with an origin.
        assertEquals("smoke flush", server.dataForPath("/i3sys/smoke", "http://desk"));
        assertEquals("", server.dataForPath("/i3sys/smoke", ""));
    }
}
