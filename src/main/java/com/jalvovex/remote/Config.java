package com.jalvovex.remote;

/**
 * An instrument's configuration as the admin server reports it.
 */
public interface Config {
	boolean isAvailable();

	boolean isEnabled();

	int getCount();

	/**
	 * True when the instrument still needs activation
	 */
	boolean isActive();

	String getLabel();

	/**
	 * True when served data is cleared after a request with an origin
	 */
	boolean isRequired();

	int getLevel();

	String getTitle();

	boolean isVisible();

	String getVersion();

	String getCode();

	/**
	 * Seconds after which served data counts as stale
	 */
	int getTimeout();

	boolean isLocked();

	boolean isDefault();
}
