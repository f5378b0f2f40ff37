package com.jalvovex.remote.service;

public class ServerMessage {
	@b.a.a.y.c_2("message") public String message;

	/**
	 * Maps the JSON "message" key onto message.
	 */
	public static ServerMessage fromJson(String json) {
		b.a.a.f gson = new b.a.a.f();
		return gson.a(json, ServerMessage.class);
	}
}
