package com.jalvovex.remote;

/**
 * Kinds of frames the instrument sends; a Message's what is the ordinal
 */
public enum MessageType {
	/**
	 * Reordering changes what each what value means to both sides.
	 */
	STATUS_MESSAGE, DISPLAY_MESSAGE, SMOKE_READINGS, SMOKE_RESULT, PETROL_RESULT, ACK
}
