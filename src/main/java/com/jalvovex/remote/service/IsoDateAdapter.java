package com.jalvovex.remote.service;

import b.a.a.j;
import b.a.a.k;
import b.a.a.l;
import b.a.a.p;
import b.a.a.r;
import b.a.a.s;
import b.a.a.t;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts Date values to and from UTC ISO-8601 strings with milliseconds.
 */
public class IsoDateAdapter implements t<Date>, k<Date> {

	// the ISO8601 Date format
	// 2014-06-04T12:54:09.844Z
	private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

	public IsoDateAdapter() {
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// Without this, the literal 'Z' suffix would be paired with the local time zone.
		formatter.setTimeZone(utc);
	}

	/**
	 * SimpleDateFormat is not thread-safe, so both directions are synchronized on this instance.
	 */
	@Override
	public synchronized l a(Date src, Type typeOfSrc, s context) {
		return new r(formatter.format(src));
	}

	@Override
	public synchronized Date a(l json, Type typeOfT, j context)  {
		try {
			return formatter.parse(json.d());
		} catch (ParseException e) {
			// Turns a malformed date into the JSON library's own parse exception.
			throw new p(e);
		}
	}
}
