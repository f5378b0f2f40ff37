package com.jalvovex.remote;

/**
 * Values of a petrol live-data frame
 */
public enum LiveField {
	/**
	 * Keys of PetrolResult's map, in the order the fields appear in a frame.
	 */
	RPM, CO, HC, CO2, O2, LAMBDA, COC
}
