package com.jalvovex.remote.protocol;

import com.jalvovex.remote.DeviceType;

import java.util.Date;

/**
 * A plain holder for the fields decoded by FrameDecoder.parseFrame.
 */
public class DeviceInfo {
	public DeviceType instrumentType;
	public String instrumentCategory; 
	public int serialNumber;
	public String fullSerial;
	public long serialNumeric;
	public long counterC;
	public long counterA;
	public long counterB;
	public String macAddress;
	public String deviceKey;
	public String firmwareVersion;
	public Date manufactureDate;
	public String model;

	/**
	 * Compares the decoded fields except instrumentType, instrumentCategory, serialNumber and
	 * serialNumeric. It throws NullPointerException if any of the compared String or Date fields
	 * on this object is null.
	 */
	public boolean isSameAs(DeviceInfo otherDevice) {
		if(otherDevice == null) return false;

		if(!this.fullSerial.equals(otherDevice.fullSerial)) return false;
		if(!this.model.equals(otherDevice.model)) return false;
		if(!this.firmwareVersion.equals(otherDevice.firmwareVersion)) return false;
		if(!this.manufactureDate.equals(otherDevice.manufactureDate)) return false;
		if(this.counterA != otherDevice.counterA) return false;
		if(this.counterB != otherDevice.counterB) return false;
		if(this.counterC != otherDevice.counterC) return false;
		if(!this.macAddress.equals(otherDevice.macAddress)) return false;
		if(!this.deviceKey.equals(otherDevice.deviceKey)) return false;

		return true;
	}
}
