package com.jalvovex.remote;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds, while the readers and servers work on their own
 * threads.
 */
class Await {
    static void until(Callable<Boolean> condition, int seconds) throws Exception {
        // 1000L keeps the product a long, so a large timeout cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("Timed out");
            }
            // Runs the handler messages that reader threads posted, so frames reach their screens.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
