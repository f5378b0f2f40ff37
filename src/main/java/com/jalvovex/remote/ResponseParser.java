/*
 * Decodes device responses whose fields are ASCII hex digits. isMessage64 and isMessage101
 * recognise the two frame shapes by their length and two header bytes. parseReadings fills a list
 * of three-value readings, and parseMessage also decodes vehicle codes, four-value readings and a
 * final value. Each parse clears its own list before filling it, and the getters return those same
 * list objects.
 */
package com.jalvovex.remote;

import com.jalvovex.remote.service.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses hex-encoded response bodies
 */
public class ResponseParser {

	private List<Reading> readings = new ArrayList<>();
	private List<ExtendedReading> detailedReadings = new ArrayList<>();
	private String fuelType;
	private int tachoCode;
	private int cylinders;
	private String vehicleType;
	private BigDecimal finalValue;

	/**
	 * Reads length bytes starting at index as hex text. For example, the bytes '1','F' give 31. It
	 * throws if the range runs past the list or the text is not hex.
	 */
	static int parseHex(List<Byte> data, int index, int length) {
		List<Byte> subList = data.subList(index, index + length);
		byte[] bytes = new byte[subList.size()];
		for (int i = 0; i < length; ++i) {
			bytes[i] = subList.get(i);
		}
		String code = new String(bytes);
		return Integer.parseInt(code, 16);
	}

	/**
	 * setScale(0) without a rounding mode throws when there is a fractional part. parseFixed
	 * divides by 1, so its values are always whole.
	 */
	private BigDecimal scaleToInteger(BigDecimal reading) {
		return reading.setScale(0);
	}

	/**
	 * Accumulates digits most significant first, then divides by i. For example, '0','1','2','C'
	 * is 300, and with i = 100 the result is 3. The fields passed here have at most four digits,
	 * and dividing by 1, 100 or 1000 is always exact, so divide never throws.
	 */
	private BigDecimal parseHexScaled(List<Byte> data, int i) {
		int result = 0;
			for (Byte raw : data) {
				int value;
				if ('0' <= raw && raw <= '9') {
					value = raw - '0';
				} else if ('A' <= raw && raw <= 'F') {
					value = raw - 'A' + 10;
				} else if ('a' <= raw && raw <= 'f') {
					value = raw - 'a' + 10;
				} else {
					throw new RuntimeException("Invalid hex byte " + raw);
				}
				result = result * 16 + value;
			}
		return new BigDecimal(result).divide(new BigDecimal(i));
	}

	/**
	 * Only the size and the bytes at positions 1 and 2 are compared. Byte 0 is not checked.
	 */
	private static boolean matchesHeader(List<Byte> response, byte third, byte second, int size) {
		if (response.size() != size) {
			return false;
		}
		return response.get(2) == third && response.get(1) == second;
	}

	static boolean isMessage64(List<Byte> response) {
		return matchesHeader(response, (byte)'0', (byte)'0', 64);
	}

	/**
	 * Needs 101 bytes, with '0' at position 1 and '1' at position 2.
	 */
	static boolean isMessage101(List<Byte> response) {
		return matchesHeader(response, (byte)'1', (byte)'0', 101);
	}

	private BigDecimal parseFixed(List<Byte> data) {
		return this.parseHexScaled(data, 1);
	}

	public int getCylinders() {
		return cylinders;
	}

	public String getTachoName(String model) {
		// Uses the tacho code from the latest parseMessage, which is 0 before any parse.
		return AppUtils.sensorTypeName(tachoCode, model);
	}

	/**
	 * The field this.readings is the output list. The parameter with the same name is the raw byte
	 * list.
	 */
	public void parseReadings(List<Byte> readings) {
		int index = 0;
		this.readings.clear();
		// Each pass steps past 2 bytes and then takes 4, 4 and 2 hex digits. The loop's ++index
		// adds one more, so records sit 13 bytes apart: 12, 25, 38 and 51. In a 64-byte message
		// the next start, 64, fails the guard, which leaves 4 records.
		for (index = 12; index + 12 <= readings.size(); ++index) {
			readings.subList(index, index += 2);
			List<Byte> gasData = readings.subList(index, index += 4);
			List<Byte> gas2Data = readings.subList(index, index += 4);
			List<Byte> gas3Data = readings.subList(index, index += 2);
			Reading reading = new Reading();
			reading.first = this.scaleToInteger(parseFixed(gasData));
			reading.second = scaleToInteger(parseFixed(gas2Data));
			reading.third = scaleToInteger(parseFixed(gas3Data));
			this.readings.add(reading);
		}
	}

	/**
	 * The next parseReadings clears and refills this same list object.
	 */
	public List<Reading> getReadings() {
		return readings;
	}

	void parseMessage(List<Byte> data) {
		int index = 0;
		detailedReadings.clear();
		// Header codes sit in bytes 3-4 (fuel), 5-6 (tacho), 7-8 (cylinders) and 9-10 (vehicle),
		// each two hex digits.
		int code = parseHex(data, 3, 2);
		fuelType = AppUtils.fuelTypeName(code);
		tachoCode = parseHex(data, 5, 2);
		cylinders = AppUtils.mapCodeToCylinders(parseHex(data, 7, 2));
		code = parseHex(data, 9, 2);
		vehicleType = AppUtils.dieselVehicleName(code);
		// Each record spans 2 + 4 + 4 + 2 + 4 + 4 bytes, plus 1 from ++index, so records are 21
		// apart. In a 101-byte message they start at 12, 33, 54 and 75, and the loop stops at 96.
		for (index = 12; index + 20 <= data.size(); ++index) {
			List<Byte> gasData;
			data.subList(index, index += 2);
			gasData = data.subList(index, index += 4);
			List<Byte> gas2Data = data.subList(index, index += 4);
			List<Byte> gas3Data = data.subList(index, index += 2);
			List<Byte> raw = data.subList(index, index += 4);
			List<Byte> fourth = data.subList(index, index += 4);
			ExtendedReading reading = new ExtendedReading();
			reading.first = this.scaleToInteger(parseFixed(gasData));
			reading.second =scaleToInteger(parseFixed(gas2Data));
			reading.third = scaleToInteger(parseFixed(gas3Data));
			this.parseHexScaled(raw, 100);
			// Dividing by 1000 gives this value three decimal places. For example, 1234 becomes
			// 1.234.
			reading.fourth = parseHexScaled(fourth, 1000);
			detailedReadings.add(reading);
		}
		// After the records, 2 bytes are passed over and the next 2 give finalValue, bytes 98-99
		// in a 101-byte message. The data must reach 4 bytes past the last record, or subList
		// throws.
		this.parseFixed(data.subList(index, index += 2));
		finalValue = this.parseFixed(data.subList(index, index + 2));
	}

	public List<ExtendedReading> getDetailedReadings() {
		return detailedReadings;
	}

	public String getFuelType() {
		return this.fuelType;
	}

	public BigDecimal getFinalValue() {
		return this.finalValue;
	}

	public String getVehicleType() {
		return this.vehicleType;
	}
}
