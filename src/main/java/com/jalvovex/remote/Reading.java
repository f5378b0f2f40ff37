package com.jalvovex.remote;

import java.math.BigDecimal;

/**
 * Sensor Reading of a Gas analyzer
 */
class Reading {
	BigDecimal first;
	BigDecimal second;
	BigDecimal third;

	String formatPoint(int number) {
		return String.format("#PT;%s;%s;%s", first, second, third);
	}
}
