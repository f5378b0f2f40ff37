/*
 * Statistics event whose serialized Type is "Url", with no other fields.
 */
package com.jalvovex.remote.stats;

public class UrlEvent extends StatEvent {

    public UrlEvent() {
        this.type = "Url";
    }
}
