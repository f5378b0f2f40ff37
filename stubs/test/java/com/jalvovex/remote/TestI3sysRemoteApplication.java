/*
 * The application as Robolectric starts it for the stand-in runs: it points the admin and
 * statistics URLs at the server stand-in before the app's own set-up can use them.
 */
package com.jalvovex.remote;

import java.io.IOException;
import java.io.UncheckedIOException;

public class TestI3sysRemoteApplication extends I3sysRemoteApplication {
    @Override
    public void onCreate() {
        try {
            ServerStandIn.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
