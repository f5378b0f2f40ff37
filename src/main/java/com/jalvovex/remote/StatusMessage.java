package com.jalvovex.remote;

import java.util.ArrayList;
import java.util.List;

/**
 * Device Status message of a Gas Device
 */
class StatusMessage {

	private FuelType fuelType = FuelType.UNKNOWN;
	private DataMode dataMode = DataMode.UNKNOWN;
	private ToggleState toggleState = ToggleState.UNKNOWN;

	/**
	 * Four lines of data in status
	 */
	private List<String> lines = new ArrayList<>(4);
	/**
	 * Active flag of the status
	 */
	private boolean active;
	/**
	 * Level digit of the status
	 */
	private int level;
	/**
	 * Flag following the level digit
	 */
	private boolean flagged;

	/**
	 * Parse Gas Analyzer Status Response
	 */
	StatusMessage(byte[] array) {
		// The constructor expects an array that passes isValid; shorter arrays would throw when
		// read.
		char[] chars = new char[array.length];
		for (int i = 0; i < array.length; ++i) {
			chars[i] = (char) array[i];
		}
		// Four 20-character display lines occupy offsets 3 to 82. Offsets 83 to 85 hold active,
		// level and flag.
		lines.add(cleanLine(String.valueOf(chars, 3, 20)));
		lines.add(cleanLine(String.valueOf(chars, 23, 20)));
		lines.add(cleanLine(String.valueOf(chars, 43, 20)));
		lines.add(cleanLine(String.valueOf(chars, 63, 20)));
		active = chars[83] == '1';
		// Level is one character minus '0', so '7' gives 7.
		level = chars[84] - '0';
		this.flagged = chars[85] == '1';
		// Only the 92-byte form carries fuel, data mode and toggle at 86 to 88. The 87-byte form
		// keeps UNKNOWN.
		if (chars.length == 92) {
			fuelType = parseFuelType(chars[86]);
			dataMode = this.parseDataMode(chars[87]);
			this.toggleState = this.parseToggleState(chars[88]);
		}
	}

	/**
	 * Requires '0' at index 1, '2' at index 2, and a length of 87 or 92.
	 */
	static boolean isValid(byte[] array) {
		return (array != null) && array.length > 2 && array[2] == '2' && array[1] == '0' && (array.length == 87 || array.length == 92);
	}

	private DataMode parseDataMode(char c) {
		switch (c) {
			case 'L':
				return DataMode.LIVE;
			case 'F':
				return DataMode.FROZEN;
		}
		return DataMode.UNKNOWN;
	}


	private FuelType parseFuelType(char c) {
		switch (c) {
			case 'S':
				return FuelType.DIESEL;
			case 'G':
				return FuelType.PETROL;
		}
		return FuelType.UNKNOWN;
	}

	private ToggleState parseToggleState(char c) {
		switch (c) {
			case 'S':
				return ToggleState.DISABLED;
			case 'T':
				return ToggleState.ENABLED;
		}
		return ToggleState.UNKNOWN;
	}

	private String lineAt(int i) {
		return lines.get(i);
	}

	private String cleanLine(String s) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		// a byte 0xDF cast to char becomes \uffdf; it stands for the degree sign
		String degree = "\uffdf";
		String utfDegree = "\u00b0";
		return s.replace(degree, utfDegree);
	}

	String toText() {
		return lineAt(0) + '\n' +
				lineAt(1) + '\n' +
				lineAt(2) + '\n' +
				lineAt(3);
	}

	/**
	 * Returns the Adjusted Level for the Status.
	 */
	int getAdjustedLevel() {
		// Levels 20 to 39 gain 1 and levels 40 to 59 gain 2, so 25 gives 26 and 45 gives 47.
		// Others are unchanged.
		int batteryLevel = level;
		if (batteryLevel < 20) {
			return level;
		}
		if (batteryLevel < 40) {
			return ++batteryLevel;
		}
		if (batteryLevel < 60) {
			return batteryLevel + 2;
		}
		return batteryLevel;
	}

	DataMode getDataMode() {
		return dataMode;
	}

	FuelType getFuelType() {
		return fuelType;
	}

	boolean isActive() {
		return active;
	}

	/**
	 * Returns true if the flag following the level digit is set
	 */
	boolean isFlagged() {
		return flagged;
	}

	/**
	 * Returns true if the toggle state is enabled
	 */
	boolean isEnabled() {
		// UNKNOWN counts as not enabled.
		return toggleState == ToggleState.ENABLED;
	}

	public enum ToggleState {
		UNKNOWN,ENABLED,DISABLED
	}

	public enum DataMode {
		UNKNOWN, FROZEN, LIVE
	}

	/**
	 * Fuel Type of a Gas Analyzer
	 */
	public enum FuelType {
		UNKNOWN, PETROL, DIESEL
	}
}
