package com.jalvovex.remote;

/**
 * Frame bodies, between STX and ETX, in the layouts the instrument sends.
 */
class Frames {
    /**
     * Unlike the other bodies, this is the whole frame, from 0x06 to ETX.
     */
    static final byte[] ACK = {0x06, '0', '0', '0', 0x03};

    /**
     * Status of a gas analyzer (model G1); serial and counter are 4 hex digits.
     */
    static String status(String serialHex, String counterHex, String ndirSerial, String key) {
        return status(serialHex, counterHex, ndirSerial, key, "01");
    }

    static String status(String serialHex, String counterHex, String ndirSerial, String key, String firmwareHex) {
        // Only the serial, counter, NDIR serial, key and firmware vary; the other fields are
        // fixed.
        return "03" + "1AB2C" + "G1" + serialHex + counterHex + ndirSerial + key + firmwareHex + "0F" + "06" + "18" + "00000000" + "0000";
    }

    /**
     * The analyzer's display; a fuel of 'G' (petrol) or 'S' (diesel) makes the longer frame.
     */
    static String display(String[] lines, Character fuel) {
        StringBuilder body = new StringBuilder("02");
        for (String line : lines) {
            // Pads each line to 20 characters; a longer line is kept whole, not cut.
            body.append(String.format("%-20s", line));
        }
        body.append("150");
        // A null fuel gives the shorter frame.
        return fuel == null ? body.toString() : body + fuel.toString() + "LT00";
    }

    static String petrol(int rpm, int co, int hc, int lambda) {
        // Laid out for PetrolResult: 2 + 8 + 1 + 29 body characters, plus STX and ETX, make 42;
        // petrol(800, ...) starts the readings with "00800".
        return "04" + "01" + "02" + "03" + "03" + "0"
                + String.format("%05d%04d%04d%04d%04d%04d%04d", rpm, co, hc, 1450, 50, lambda, 30);
    }

    /**
     * Smoke readings: four points of hex values.
     */
    static String smokeReadings(String point) {
        // The same point is repeated for all four.
        return "00" + "000000000" + String.join(",", point, point, point, point);
    }

    /**
     * A smoke test result: four points of hex values, then two closing fields.
     */
    static String smokeResult(String point) {
        return "01" + "00" + "02" + "03" + "03" + "0" + String.join(",", point, point, point, point) + "," + "0000";
    }
}
