package com.e1c.chassis.gears.bytesize;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the gears module: a size read from text such as "10MB", "512 KB" or "100"
 * (bytes). Units are B, KB, MB and GB, in any case, and 1 KB is 1024 B.
 */
public final class ByteSize {
    private static final Pattern TEXT = Pattern.compile("(\\d+)\\s*([KMG]?B)?");

    private final BigInteger value;
    private final String unit;

    private ByteSize(BigInteger value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Also serves as the factory that reads a size from a configuration text value.
     */
    public static ByteSize valueOf(String text) {
        Matcher matcher = TEXT.matcher(text.trim().toUpperCase(Locale.ROOT));
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid byte size \"" + text + "\"");
        }
        return new ByteSize(new BigInteger(matcher.group(1)), matcher.group(2) == null ? "B" : matcher.group(2));
    }

    /**
     * The number as written, in its own unit.
     */
    public BigInteger getValue() {
        return value;
    }

    public BigInteger toBytes() {
        return value.shiftLeft(10 * "BKMG".indexOf(unit.charAt(0)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ByteSize that = (ByteSize) o;
        return value.equals(that.value) && unit.equals(that.unit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, unit);
    }

    @Override
    public String toString() {
        return value + unit;
    }
}
