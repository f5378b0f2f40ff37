package com.jalvovex.remote;

import java.math.BigDecimal;

/**
 * ExtendedReading is a Reading with a fourth value
 */
class ExtendedReading extends Reading {
	/**
	 * Extra value that formatPoint writes before the other three.
	 */
	BigDecimal fourth;

	@Override
	public String formatPoint(int type) {
		// Type 3 gives "TR03;" followed by fourth, then first, second and third.
		return "TR0" + type + ";" + fourth + ";" + first + ";" + second + ";" + third;
	}
}
