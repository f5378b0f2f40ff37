/*
 * Statistics event whose serialized Type is "Status", created from a DeviceInfo by StatsTracker.
 */
package com.jalvovex.remote.stats;

import com.jalvovex.remote.protocol.DeviceInfo;

public class StatusEvent extends StatEvent {

    public StatusEvent(DeviceInfo deviceInfo) {
        this.type = "Status";
    }
}
