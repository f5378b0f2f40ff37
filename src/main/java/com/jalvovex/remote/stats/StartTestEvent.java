/*
 * Statistics event whose serialized Type is "StartTest", with no other fields.
 */
package com.jalvovex.remote.stats;

public class StartTestEvent extends StatEvent {

    public StartTestEvent() {
        this.type = "StartTest";
    }
}
