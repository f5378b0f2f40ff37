/*
 * Describes one field of a device response. It holds a name and a format code taken from a string
 * such as name(%d), a divisor and a scale for display, and the live field it feeds. parseDigits
 * turns the field's ASCII bytes into an integer, read as decimal or hex, and stores it.
 * getIntValue and formatValue read that stored value, so before parsing they see 0.
 */
package com.jalvovex.remote;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResponseField {
    private String name;

    private String format;
    private int value;

    private int divisor;
    private LiveField parameter;
    private int scale;

    ResponseField(String position, String format, int divisor, LiveField parameter) {
        // A scale of -1 means no fixed scale: formatValue then keeps whatever scale the division
        // gives.
        this(position, format, divisor, parameter, -1);
    }

    ResponseField(String position, String format, int divisor, LiveField parameter, int scale) {
        this.divisor = divisor;
        this.parameter = parameter;
        this.scale = scale;

        // The code must come in parentheses at the very end, as % followed by one character, and
        // everything before it is the name. For example, "CO(%d)" gives the name "CO" and the
        // format "%d". Any other shape throws.
        String pattern = "(.+)\\((%.)\\)";
        Matcher matcher = Pattern.compile(pattern).matcher(format);

        if (matcher.matches()) {
            this.name = matcher.group(1);
            this.format = matcher.group(2);
        } else {
            throw new RuntimeException("Invalid format " + format);
        }
    }

    ResponseField(String position, String format, LiveField parameter) {
        this(position, format, 1, parameter);
    }

    String getName() {
        return name;
    }

    /**
     * In decimal, the bytes '4','2' give 4 and then 4*10+2=42. In hex, '1','A' give 1 and then
     * 1*16+10=26. An empty list gives 0, any other byte throws, and a value past Integer.MAX_VALUE
     * wraps around.
     */
    void parseDigits(List<Byte> bytes) {
        switch (this.format) {
            case "%d":
                this.value = 0;
                for (byte val : bytes) {
                    if ('0' <= val && val <= '9') {
                        this.value *= 10;
                        this.value += val - '0';
                    } else {
                        throw new RuntimeException("Invalid byte " + val);
                    }
                }
                break;
            case "%x": {
                this.value = 0;
                for (byte b : bytes) {
                    int value;
                    if ('0' <= b && b <= '9') {
                        value = b - '0';
                    } else if ('A' <= b && b <= 'F') {
                        value = 10 + (b - 'A');
                    } else if ('a' <= b && b <= 'f') {
                        value = 10 + (b - 'a');
                    } else {
                        throw new RuntimeException("Invalid hex byte " + b);
                    }
                    this.value *= 16;
                    this.value += value;
                }
            }
            break;
            case "%?":
                // Placeholder field: the value is left unchanged
                break;
            default:
                throw new RuntimeException("Invalid type " + this.format);
        }
    }

    int getIntValue() {
        // The whole part of the value after the divisor, for example 1234 with divisor 100 gives 12.
        return value / divisor;
    }

    LiveField getParameter() {
        return parameter;
    }

    /**
     * Divides exactly with BigDecimal: 1234 with divisor 100 gives 12.34, and scale 3 pads it to
     * 12.340. A quotient that does not terminate, or a scale that would drop non-zero digits,
     * throws ArithmeticException, since no rounding mode is given.
     */
    String formatValue() {
        BigDecimal result = new BigDecimal(value);
        result = result.divide(new BigDecimal(divisor));
        if (scale != -1) {
            result = result.setScale(scale);
        }
        return String.valueOf(result);
    }
}
