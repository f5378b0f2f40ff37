/*
 * Base for encoders that turn text and zero-padded numbers into lists of byte values, one int per
 * byte.
 */
package com.jalvovex.remote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ByteEncoder {
    protected static final int STX = 0x02;
    protected static final int ETX = 0x03;

    /**
     * Uses the platform default charset; bytes above 127 come out negative, since Java bytes are
     * signed.
     */
    protected List<Integer> toByteList(String str) {
        List<Integer> bytes = new ArrayList<>();
        for (byte b : str.getBytes()) {
            bytes.add((int)b);
        }
        return bytes;
    }

    /**
     * For example, number 42 with width 5 gives "00042", i.e. 48,48,48,52,50; a number with more
     * digits than width is not cut.
     */
    protected List<Integer> encodePadded(int number, int width) {
        String format = "%0" + width + "d";
        String numStr = String.format(Locale.US, format, number);
        return toByteList(numStr);
    }
}
