/*
 * Request body for registering an instrument, which Gson writes with snake_case keys. Every field
 * is a String, and by default Gson leaves out fields that are null.
 */
package com.jalvovex.remote.service;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {
	@SerializedName("request_id") public String requestId;
	@SerializedName("name") public String name;
	@SerializedName("address") public String address;
	@SerializedName("phone") public String phone;
	@SerializedName("region") public String region;
	@SerializedName("model") public String model;
	@SerializedName("instrument_serial") public String instrumentSerial;
	@SerializedName("ndir_serial") public String ndirSerial;
	@SerializedName("tacho_serial") public String tachoSerial;
	@SerializedName("pc_id") public String pcId;
	@SerializedName("pin_code") public String pinCode;

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
