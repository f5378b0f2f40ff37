/*
 * Parses a 42-byte petrol frame whose bytes 1 and 2 are '0' and '4'. Bytes 3, 5, 7 and 9 each
 * start a two-digit hex code; the readings follow from byte 12, RPM in 5 digits and six more in 4
 * digits each. The test body "04","01","02","03","03","0" fills bytes 1 to 11, and the readings
 * fill bytes 12 to 40 (37+4 = 41), leaving byte 41 for ETX. The getters map the codes to names
 * through AppUtils, and getValue formats a stored reading.
 */
package com.jalvovex.remote;

import com.jalvovex.remote.service.AppUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * One petrol live-data frame: vehicle settings as hex codes, then the readings as decimals.
 */
public class PetrolResult {
	private int fuelCode;
	private int tachoCode;
	private int cylinderCode;
	private int vehicleCode;
	/**
	 * The constructor fills all seven LiveField keys, so getValue finds every field.
	 */
	private Map<LiveField, ResponseField> fields = new EnumMap<>(LiveField.class);

	PetrolResult(List<Byte> data) {
		fuelCode = ResponseParser.parseHex(data, 3, 2);
		tachoCode = ResponseParser.parseHex(data, 5, 2);
		cylinderCode = ResponseParser.parseHex(data, 7, 2);
		vehicleCode = ResponseParser.parseHex(data, 9, 2);
		addField(data, 12, 5, new ResponseField("12", "RPM(%d)", LiveField.RPM));
		addField(data, 17, 4, new ResponseField("17", "CO(%d)", 100, LiveField.CO, 2));
		addField(data, 21, 4, new ResponseField("21", "HC(%d)", LiveField.HC));
		addField(data, 25, 4, new ResponseField("25", "CO2(%d)", 100, LiveField.CO2, 2));
		addField(data, 29, 4, new ResponseField("29", "O2(%d)", 100, LiveField.O2, 2));
		addField(data, 33, 4, new ResponseField("33", "LAMBDA(%d)", 1000, LiveField.LAMBDA, 3));
		addField(data, 37, 4, new ResponseField("37", "COC(%d)", 100, LiveField.COC, 2));
	}

	static boolean isValid(List<Byte> data) {
		// Checks only the size and the type digits. The contents are not checked here, and a parse
		// failure is caught by the reader's dispatch.
		return data.size() == 42 && data.get(1) == '0' && data.get(2) == '4';
	}

	private void addField(List<Byte> data, int index, int length, ResponseField field) {
		// subList covers index up to but not including index + length, so RPM takes bytes 12 to
		// 16.
		field.parseDigits(data.subList(index, index + length));
		fields.put(field.getParameter(), field);
	}

	public String getFuelType() {
		return AppUtils.fuelTypeName(fuelCode);
	}

	public String getVehicleType() {
		return AppUtils.petrolVehicleName(vehicleCode);
	}

	public int getCylinders() {
		return AppUtils.mapCodeToCylinders(cylinderCode);
	}

	/**
	 * Names the tachometer for the given instrument model
	 */
	public String getTachoName(String model) {
		return AppUtils.sensorTypeNameWithElectro(tachoCode, model);
	}

	public String getValue(LiveField field) {
		return fields.get(field).formatValue();
	}
}
