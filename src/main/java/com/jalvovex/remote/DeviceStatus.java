package com.jalvovex.remote;

import b.a.a.y.c_2;

/**
 * Device status parsed from JSON
 */
public class DeviceStatus implements Config {

	//region json fields
	@c_2("initialized")
	private boolean initialized;
	@c_2("valid")
	private boolean valid;
	@c_2("update_available")
	private boolean updateAvailable;
	@c_2("clear_data_after_transmit")
	private boolean clearDataAfterTransmit;
	@c_2("data_timeout")
	private int dataTimeout;
	@c_2("error")
	private int error;
	@c_2("instrument_id")
	private String instrumentId;
	@c_2("instrument_serial")
	private int instrumentSerial;
	@c_2("activation_needed")
	private boolean activationNeeded;
	@c_2("no_sign")
	private boolean noSign;
	@c_2("model")
	private String model;
	@c_2("ndir_serial")
	private String ndirSerial;
	@c_2("demo")
	private boolean demo;
	@c_2("message")
	private String message;

	public static DeviceStatus fromJson(String text) {
		return new b.a.a.f().a(text, DeviceStatus.class);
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
