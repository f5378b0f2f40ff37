/*
 * Lists four device kinds as constants, NONE among them, with no behavior attached.
 */
package com.jalvovex.remote;

public enum DeviceType {
	NONE, GAS_ANALYZER, SMOKE_METER, COMBINED
}
