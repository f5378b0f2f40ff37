package com.jalvovex.remote;

/**
 * An instrument's configuration as the admin server reports it.
 */
public interface Config {
	boolean isValid();

	boolean isUpdateAvailable();

	int getInstrumentSerial();

	/**
	 * True when the instrument still needs activation
	 */
	boolean isActivationNeeded();

	String getInstrumentId();

	/**
	 * True when served data is cleared after a request with an origin
	 */
	boolean isClearDataAfterTransmit();

	int getError();

	String getModel();

	boolean isInitialized();

	String getMessage();

	String getNdirSerial();

	/**
	 * Seconds after which served data counts as stale
	 */
	int getTimeout();

	boolean isNoSign();

	boolean isDemo();
}
