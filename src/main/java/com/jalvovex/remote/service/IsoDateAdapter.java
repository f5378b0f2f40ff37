/*
 * Gson adapter that writes and reads Date values as ISO-8601 text in UTC, with milliseconds and a
 * literal Z. Both directions share one SimpleDateFormat, which is not thread-safe, so both methods
 * are synchronized.
 */
package com.jalvovex.remote.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IsoDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	// the ISO8601 Date format
	// 2014-06-04T12:54:09.844Z
	private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	/**
	 * UTC makes the literal 'Z' in the pattern match the actual offset of the text.
	 */
	public IsoDateAdapter() {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		formatter.setTimeZone(utc);
	}

	@Override
	public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(formatter.format(src));
	}

	@Override
	public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)  {
		try {
			// Text without milliseconds, such as "2014-06-04T12:54:09Z", fails to parse and comes
			// back as JsonParseException.
			return formatter.parse(json.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
