/*
 * Statistics event whose serialized Type is "ConfigStart", with no other fields.
 */
package com.jalvovex.remote.stats;

public class ConfigStartEvent extends StatEvent {

    public ConfigStartEvent() {
        this.type = "ConfigStart";
    }
}
