/*
 * Decodes instrument frames received as lists of ASCII bytes into DeviceInfo objects, with no
 * state held between calls. isAckFrame and isDataFrame classify a raw buffer by its length and
 * marker bytes. parseFrame then reads fixed offsets of a data frame through extractAscii, turns
 * hex text into numbers with hexToLong and formatField, and maps letter codes through the lookup
 * switches. Its last field ends at offset 61, the final byte of the 62-byte frame that isDataFrame
 * accepts. An unknown letter or model code throws RuntimeException, and text that is not hex
 * throws NumberFormatException.
 */
package com.jalvovex.remote.protocol;

import com.jalvovex.remote.DeviceType;

import java.util.Date;
import java.util.List;

public class FrameDecoder {
	/**
	 * Maps the letters A to J to the digits 0 to 9. Any other string, including lowercase letters,
	 * throws RuntimeException.
	 */
	private int decodeAlphabetDigit(String ch) {
		String digit;
		switch (ch) {
			case "A": digit = "0"; break;
			case "B": digit = "1"; break;
			case "C": digit = "2"; break;
			case "D": digit = "3"; break;
			case "E": digit = "4"; break;
			case "F": digit = "5"; break;
			case "G": digit = "6"; break;
			case "H": digit = "7"; break;
			case "I": digit = "8"; break;
			case "J": digit = "9"; break;
			default: throw new RuntimeException("Invalid Alphabet :" + ch);
		}
		return Integer.valueOf(digit);
	}

	/**
	 * Parses hexValue as base-16 and pads it by field type: Serialno to at least 4 digits ("1F"
	 * gives "0031"), Firmware to at least 2 digits. Date and Month are left as is, and Year gets a "20"
	 * prefix ("18" hex is 24, giving "2024").
	 */
	public static String formatField(String hexValue, String fieldType) {
		// parseInt throws NumberFormatException on non-hex text. The decimal form is what gets
		// padded, not the hex text.
		String decodedValue = String.valueOf(Integer.parseInt(hexValue, 16));
		String formattedValue = "";

		// A fieldType outside the five handled names leaves formattedValue as "".
		if (decodedValue.length() < 4 && fieldType.equals("Serialno")) {
			int zerosNeeded = 4 - decodedValue.length();
			for (int i = 0; i < zerosNeeded; i++) {
				formattedValue += "0";
			}
			formattedValue += decodedValue;
		} else if (decodedValue.length() >= 4 && fieldType.equals("Serialno")) {
			formattedValue = decodedValue;
		}

		if (decodedValue.length() < 2 && fieldType.equals("Firmware")) {
			int zerosNeeded = 2 - decodedValue.length();
			for (int i = 0; i < zerosNeeded; i++) {
				formattedValue += "0";
			}
			formattedValue += decodedValue;
		} else if (decodedValue.length() >= 2 && fieldType.equals("Firmware")) {
			formattedValue = decodedValue;
		}

		if (fieldType.equals("Date") || fieldType.equals("Month")) {
			formattedValue = decodedValue;
		} else if (fieldType.equals("Year")) {
			// For example, "0A" decodes to "10" and becomes "2010".
			if (decodedValue.length() < 3) {
				formattedValue = "20" + decodedValue;
			} else if (decodedValue.length() == 3) {
				formattedValue = "2" + decodedValue;
			}
		}

		return formattedValue;
	}

	/**
	 * The subList range is end-exclusive, so it throws IndexOutOfBoundsException if startIndex +
	 * len passes the buffer size. Bytes are decoded with the platform default charset.
	 */
	private String extractAscii(List<Byte> buffer, int startIndex, int len) {
		List<Byte> subbuffer = buffer.subList(startIndex, startIndex + len);
		byte[] ascii = new byte[subbuffer.size()];
		for (int i = 0; i < subbuffer.size(); i++)
			ascii[i] = subbuffer.get(i);
		return new String(ascii);
	}

	/**
	 * For example, "00FF" gives 255.
	 */
	public static long hexToLong(String payload) {
		return Long.parseLong(payload, 16);
	}

	private String modelName(String tType) {
		switch (tType) {
			case "C1": return "ECM1601";
			case "S1": return "EDM1601";
			case "G1": return "EPM1601";
			case "S2": return "EDM1602";
			case "G2": return "EPM1602";
			default: throw new RuntimeException("Invalid Model type " + tType);
		}
	}

	/**
	 * Only the second-generation codes remap the category letter: S2 gives "D" and G2 gives "P".
	 * This letter prefixes fullSerial.
	 */
	private String modelCategory(String tType) {
		switch (tType) {
			case "C1": return "C";
			case "S1": return "S";
			case "G1": return "G";
			case "S2": return "D";
			case "G2": return "P";
			default: throw new RuntimeException("Invalid Model type " + tType);
		}
	}

	/**
	 * Only the first character of the model code reaches this switch from parseFrame.
	 */
	private DeviceType instrumentType(String tChar) {
		switch (tChar) {
			case "S": return DeviceType.SMOKE_METER;
			case "G": return DeviceType.GAS_ANALYZER;
			case "C": return DeviceType.COMBINED;
			case "D": return DeviceType.SMOKE_METER;
			case "P": return DeviceType.GAS_ANALYZER;
			default: throw new RuntimeException("Invalid instrument type " + tChar);
		}
	}

	/**
	 * Accepts exactly 5 bytes that start with 0x06, the ASCII ACK control code.
	 */
	public boolean isAckFrame(List<Byte> buffer) {
		return buffer.size() == 5
				&& buffer.get(0) == (byte)0x06;
	}

	/**
	 * Requires exactly 62 bytes, with the ASCII characters '0' and '3' at offsets 1 and 2.
	 */
	public boolean isDataFrame(List<Byte> buffer) {
		return buffer.size() == 62
				&& buffer.get(0x1) == (byte) 0x30
				&& buffer.get(0x2) == (byte) 0x33;
	}

	public DeviceInfo parseFrame(List<Byte> buffer) {
		DeviceInfo instrument = new DeviceInfo();

		String sNSuffix = extractAscii(buffer, 0x03, 1);
		String sNThirdChar = extractAscii(buffer, 0x04, 1);
		String sNInt = extractAscii(buffer, 0x05, 1);
		String sNLastChar = extractAscii(buffer, 0x06, 1);
		String sNPrefix =   extractAscii(buffer, 0x07, 1);
		// The five characters are rearranged: those at offsets 3 and 6 are kept as they are, and
		// those at 4, 5 and 7 are decoded as letters. For example, "1BC4D" gives "1" + 1 + 2 + "4"
		// + 3, which is 11243. Integer.valueOf throws if offset 3 or 6 holds a non-digit.
		instrument.serialNumber = Integer.valueOf(sNSuffix + decodeAlphabetDigit(sNThirdChar) + decodeAlphabetDigit(sNInt) + sNLastChar + decodeAlphabetDigit(sNPrefix));

		instrument.instrumentType = instrumentType(extractAscii(buffer, 0x08, 1));
		// The two characters at offsets 8 and 9 feed three lookups: the first alone sets the type,
		// and the pair sets the category and the model.
		instrument.instrumentCategory = modelCategory(extractAscii(buffer, 0x08, 2));

		instrument.model = modelName(extractAscii(buffer, 0x08, 2));

		String serialStr = extractAscii(buffer, 0x0A, 4);
		// For example, category "D" with serial text "001F" gives "D0031".
		instrument.fullSerial = instrument.instrumentCategory + formatField(serialStr, "Serialno");
		instrument.instrumentSerial = hexToLong(serialStr);

		instrument.tachoSerial = hexToLong(extractAscii(buffer, 0x0E, 4));

		instrument.ndirSerial = extractAscii(buffer, 0x12, 7);

		instrument.instrumentId = extractAscii(buffer, 0x19, 16);

		// Converting back through Integer.valueOf drops the zero padding that formatField added,
		// so "05" ends up as "5".
		int firmwareIndex = Integer.valueOf(formatField(extractAscii(buffer, 0x29, 2), "Firmware"));
		instrument.firmwareVersion = String.valueOf(firmwareIndex);

		int manuDate = Integer.valueOf(formatField(extractAscii(buffer, 0x2B, 2), "Date"));
		int manuMonth = Integer.valueOf(formatField(extractAscii(buffer, 0x2D, 2), "Month"));
		int manuYear = Integer.valueOf(formatField(extractAscii(buffer, 0x2F, 2), "Year"));
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, and
		// builds the date at midnight in the default time zone.
		instrument.manufactureDate = new Date(manuYear-1900, manuMonth-1, manuDate);
		instrument.ndirErrors = hexToLong(extractAscii(buffer, 0x31, 8));

		instrument.errors = hexToLong(extractAscii(buffer,0x39, 4));

		return instrument;
	}
}
