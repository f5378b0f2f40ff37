package com.jalvovex.remote.service;

/**
 * Request body for device registration; each field is serialized under the JSON name given in its
 * annotation.
 */
public class RegistrationRequest {
	@b.a.a.y.c_2("request_id") public String requestId;
	@b.a.a.y.c_2("name") public String name;
	@b.a.a.y.c_2("address") public String address;
	@b.a.a.y.c_2("phone") public String phone;
	@b.a.a.y.c_2("region") public String region;
	@b.a.a.y.c_2("model") public String model;
	@b.a.a.y.c_2("instrument_serial") public String instrumentSerial;
	@b.a.a.y.c_2("ndir_serial") public String ndirSerial;
	@b.a.a.y.c_2("tacho_serial") public String tachoSerial;
	@b.a.a.y.c_2("pc_id") public String pcId;
	@b.a.a.y.c_2("pin_code") public String pinCode;

	/**
	 * Builds a new serializer on every call, so no state is kept between calls.
	 */
	public String toJson() {
		b.a.a.f gson = new b.a.a.f();
		return gson.a(this);
	}
}
