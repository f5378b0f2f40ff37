package com.jalvovex.remote.stats;

import android.os.Build;

/**
 * Event sent at app start, typed "Start".
 */
public class StartEvent extends StatEvent {

    public StartEvent() {
        this.type = "Start";
        String son = "Android " + Build.VERSION.RELEASE;
    }
}
