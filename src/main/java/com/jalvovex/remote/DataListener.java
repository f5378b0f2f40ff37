package com.jalvovex.remote;

/**
 * Listener for the data served
 */
interface DataListener {
	/**
	 * Receives a label, the request path and the body that was served.
	 */
	void record(String description, String uri, String body);
}
