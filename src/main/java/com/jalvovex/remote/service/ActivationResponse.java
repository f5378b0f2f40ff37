package com.jalvovex.remote.service;

/**
 * The instrument serial is read as an int, so a non-numeric JSON value fails to parse.
 */
public class ActivationResponse {
	@b.a.a.y.c_2("activated") public boolean activated;
	@b.a.a.y.c_2("instrument_serial") public int instrumentSerial;
	@b.a.a.y.c_2("instrument_id") public String instrumentId;

	public static ActivationResponse fromJson(String json) {
		b.a.a.f gson = new b.a.a.f();
		return gson.a(json, ActivationResponse.class);
	}
}
