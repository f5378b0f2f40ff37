/*
 * Turns vehicle settings given as display strings into a configuration frame. The frame is STX, a
 * 0xB0 marker, four width-2 codes for fuel, tachometer, cylinders and vehicle type, then ETX. Each
 * string is mapped to its code by a switch or a list lookup, and an unrecognized value makes
 * getCommands throw RuntimeException instead of returning a frame.
 */
package com.jalvovex.remote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VehicleConfig extends ByteEncoder {
	private String vehicleType;
	private String tachoType;
	private String cylinderCount;
	private String fuelName;

	/**
	 * Values are not checked here. A null string makes its switch throw NullPointerException when
	 * getCommands runs.
	 */
	VehicleConfig(String fuelName, String vehicleType, String tachoType, String cylinderCount) {
		this.fuelName = fuelName;
		this.vehicleType = vehicleType;
		this.tachoType = tachoType;
		this.cylinderCount = cylinderCount;
	}

	private int indexOfString(String[] array, String s) {
		for (int i = 0; i < array.length; ++i) {
			if (array[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Codes are positions in the supported counts 1, 2, 3, 4, 6, 8, 10 and 12, so "6" gives 4 and
	 * "12" gives 7. The counts 5, 7, 9 and 11 throw.
	 */
	private int parseCylinders() {
		switch (cylinderCount) {
			case "1":
				return 0;
			case "2":
				return 1;
			case "3":
				return 2;
			case "4":
				return 3;
			case "6":
				return 4;
			case "8":
				return 5;
			case "10":
				return 6;
			case "12":
				return 7;
		}
		throw new RuntimeException("Invalid cylinder");
	}

	private int parseFuel() {
		switch (fuelName) {
			case "Petrol":
				return 1;
			case "LPG":
				return 3;
			case "CNG":
				return 2;
			case "Diesel":
				return 0;
		}
		throw new RuntimeException("Invalid fuel");
	}

	/**
	 * Names must match TachoAdapter's list exactly, including the space in "OBD 2".
	 */
	private int parseTachometer() {
		switch (tachoType) {
			case "Acoustic":
				return 5;
			case "Battery":
				return 0;
			case "Vibration":
				return 2;
			case "Vibration-TR":
				return 4;
			case "Piezo":
				return 1;
			case "OBD 2":
				return 7;
			default:
				throw new RuntimeException("Invalid tachometer");
		}
	}

	/**
	 * A match in the BS standards list wins. The registration list is searched only when there is
	 * no match, and its index is used in the same way, so both lists share codes starting at 0.
	 */
	private int parseVehicleType() {
		int index = indexOfString(ChoiceLists.getBsStandards().toArray(new String[0]), vehicleType);
		if (index != -1) {
			return index;
		}
		index = indexOfString(ChoiceLists.getRegistrationStandards().toArray(new String[0]), vehicleType);
		if (index != -1) {
			return index;
		}
		throw new RuntimeException("Unrecognized vehicle type " + vehicleType);
	}

	/**
	 * Returns the Commands to be sent to the device for this vehicle
	 */
	public Collection<Integer> getCommands() {
		// The parse calls run in frame order, so the exception thrown comes from the first invalid
		// field.
		List<Integer> commands = new ArrayList<>();
		commands.add(STX);
		commands.add(0xB0);
		commands.addAll(encodePadded(parseFuel(), 2));
		commands.addAll(encodePadded(parseTachometer(), 2));
		commands.addAll(encodePadded(parseCylinders(), 2));
		commands.addAll(encodePadded(parseVehicleType(), 2));
		commands.add(ETX);
		return commands;
	}
}
