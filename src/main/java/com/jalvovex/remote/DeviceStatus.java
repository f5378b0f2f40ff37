/*
 * Holds a device status that Gson decodes from JSON and exposes it through the Config interface.
 * fromJson fills the private fields by the keys named in each @SerializedName annotation, and
 * every getter returns its field unchanged.
 */
package com.jalvovex.remote;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Device status parsed from JSON
 */
public class DeviceStatus implements Config {

	@SerializedName("initialized")
	private boolean initialized;
	@SerializedName("valid")
	private boolean valid;
	@SerializedName("update_available")
	private boolean updateAvailable;
	@SerializedName("clear_data_after_transmit")
	private boolean clearDataAfterTransmit;
	/**
	 * Exposed through getTimeout, not through a getter named after this field.
	 */
	@SerializedName("data_timeout")
	private int dataTimeout;
	@SerializedName("error")
	private int error;
	@SerializedName("instrument_id")
	private String instrumentId;
	/**
	 * Read as a JSON number, so a quoted non-numeric value makes fromJson throw a Gson syntax
	 * exception.
	 */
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

	/**
	 * A new Gson instance is built on each call. A key missing from the JSON leaves its field at
	 * the Java default: false, 0 or null. Unknown keys are ignored.
	 */
	public static DeviceStatus fromJson(String text) {
		return new Gson().fromJson(text, DeviceStatus.class);
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	@Override
	public int getInstrumentSerial() {
		return instrumentSerial;
	}

	@Override
	public boolean isActivationNeeded() {
		return activationNeeded;
	}

	@Override
	public String getInstrumentId() {
		return instrumentId;
	}

	@Override
	public boolean isClearDataAfterTransmit() {
		return clearDataAfterTransmit;
	}

	@Override
	public int getError() {
		return error;
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getNdirSerial() {
		return ndirSerial;
	}

	@Override
	public int getTimeout() {
		return dataTimeout;
	}

	@Override
	public boolean isNoSign() {
		return noSign;
	}

	@Override
	public boolean isDemo() {
		return demo;
	}
}
