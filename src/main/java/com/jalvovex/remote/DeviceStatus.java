package com.jalvovex.remote;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Device status parsed from JSON
 */
public class DeviceStatus implements Config {

	//region json fields
	@SerializedName("initialized")
	private boolean initialized;
	@SerializedName("valid")
	private boolean valid;
	@SerializedName("update_available")
	private boolean updateAvailable;
	@SerializedName("clear_data_after_transmit")
	private boolean clearDataAfterTransmit;
	@SerializedName("data_timeout")
	private int dataTimeout;
	@SerializedName("error")
	private int error;
	@SerializedName("instrument_id")
	private String instrumentId;
	@SerializedName("instrument_serial")
	private int instrumentSerial;
	@SerializedName("activation_needed")
	private boolean activationNeeded;
	@SerializedName("no_sign")
	private boolean noSign;
	@SerializedName("model")
	private String model;
	@SerializedName("ndir_serial")
	private String ndirSerial;
	@SerializedName("demo")
	private boolean demo;
	@SerializedName("message")
	private String message;

	public static DeviceStatus fromJson(String text) {
		return new Gson().fromJson(text, DeviceStatus.class);
	}

	@Override
	public boolean isAvailable() {
		return valid;
	}

	@Override
	public boolean isEnabled() {
		return updateAvailable;
	}

	@Override
	public int getCount() {
		return instrumentSerial;
	}

	@Override
	public boolean isActive() {
		return activationNeeded;
	}

	@Override
	public String getLabel() {
		return instrumentId;
	}

	@Override
	public boolean isRequired() {
		return clearDataAfterTransmit;
	}

	@Override
	public int getLevel() {
		return error;
	}

	@Override
	public String getTitle() {
		return model;
	}

	@Override
	public boolean isVisible() {
		return initialized;
	}

	@Override
	public String getVersion() {
		return message;
	}

	@Override
	public String getCode() {
		return ndirSerial;
	}

	@Override
	public int getTimeout() {
		return dataTimeout;
	}

	@Override
	public boolean isLocked() {
		return noSign;
	}

	@Override
	public boolean isDefault() {
		return demo;
	}
}
