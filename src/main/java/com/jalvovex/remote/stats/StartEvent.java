/*
 * Statistics event whose serialized Type is "Start", with no other fields.
 */
package com.jalvovex.remote.stats;

public class StartEvent extends StatEvent {

    public StartEvent() {
        this.type = "Start";
    }
}
