package com.jalvovex.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Choices offered for a new test. The index of a vehicle category is the code sent to the
 * instrument, so the diesel and petrol lists share no entry.
 */
public class ChoiceLists {
	/**
	 * Diesel vehicle categories
	 */
	public static List<String> getBsStandards() {
		// Fixed size: add or remove throws UnsupportedOperationException.
		return Arrays.asList("BS-I", "BS-II", "BS-III", "BS-IV", "BS-VI");
	}

	/**
	 * Petrol vehicle categories
	 */
	public static List<String> getRegistrationStandards() {
		return Arrays.asList("2/3 Wheeler 2 Stroke", "2/3 Wheeler 4 Stroke", "4 Wheeler Pre BS-IV",
				"4 Wheeler BS-IV", "4 Wheeler BS-VI");
	}

	/**
	 * A new list on every call, so callers may change it
	 */
	public static ArrayList<String> getFuelTypes() {
		return new ArrayList<>(Arrays.asList("Petrol", "LPG", "CNG", "Diesel"));
	}

	public static List<String> getCylinderCounts() {
		// Each entry must parse with Integer.parseInt, as MainActivity does when a count is
		// picked.
		return Arrays.asList("1", "2", "3", "4", "6", "8", "10", "12");
	}
}
