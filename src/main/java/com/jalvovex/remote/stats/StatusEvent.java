package com.jalvovex.remote.stats;

import com.jalvovex.remote.protocol.DeviceInfo;

import java.util.Date;

/**
 * Event reporting device status, typed "Status".
 */
public class StatusEvent extends StatEvent {

    public StatusEvent(DeviceInfo deviceInfo) {
        this.type = "Status";
        String model = deviceInfo.model;
        String key = deviceInfo.deviceKey;
        String serial = deviceInfo.fullSerial;
        Long modelId = deviceInfo.counterA;
        long serialNumber = deviceInfo.counterB;
        long serialId = deviceInfo.counterC;
        String macAddress = deviceInfo.macAddress;
        Date firmDate = deviceInfo.manufactureDate;
        String firmVersion = deviceInfo.firmwareVersion;
    }
}
