/*
 * Holds a server reply made of a single "message" text, read from JSON by Gson.
 */
package com.jalvovex.remote.service;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ServerMessage {
	@SerializedName("message") public String message;

	public static ServerMessage fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, ServerMessage.class);
	}
}
