/*
 * One queued statistics row: its database id and the event's JSON text.
 */
package com.jalvovex.remote.stats;

public class EventRecord {
    public long recordId;

    public String details;
}
