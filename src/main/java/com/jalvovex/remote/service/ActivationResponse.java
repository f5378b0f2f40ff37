/*
 * Holds the server's activation reply, which Gson fills from the JSON keys activated,
 * instrument_serial and instrument_id.
 */
package com.jalvovex.remote.service;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ActivationResponse {
	@SerializedName("activated") public boolean activated;
	@SerializedName("instrument_serial") public int instrumentSerial;
	@SerializedName("instrument_id") public String instrumentId;

	public static ActivationResponse fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, ActivationResponse.class);
	}
}
