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
	public long instrumentSerial;
	public long tachoSerial;
	public long ndirErrors;
	public long errors;
	public String ndirSerial;
	public String instrumentId;
	public String firmwareVersion;
	public Date manufactureDate;
	public String model;

	/**
	 * Compares the decoded fields except instrumentType, instrumentCategory, serialNumber and
	 * instrumentSerial. It throws NullPointerException if any of the compared String or Date fields
	 * on this object is null.
	 */
	public boolean isSameAs(DeviceInfo otherDevice) {
		if(otherDevice == null) return false;

		if(!this.fullSerial.equals(otherDevice.fullSerial)) return false;
		if(!this.model.equals(otherDevice.model)) return false;
		if(!this.firmwareVersion.equals(otherDevice.firmwareVersion)) return false;
		if(!this.manufactureDate.equals(otherDevice.manufactureDate)) return false;
		if(this.ndirErrors != otherDevice.ndirErrors) return false;
		if(this.errors != otherDevice.errors) return false;
		if(this.tachoSerial != otherDevice.tachoSerial) return false;
		if(!this.ndirSerial.equals(otherDevice.ndirSerial)) return false;
		if(!this.instrumentId.equals(otherDevice.instrumentId)) return false;

		return true;
	}
}
