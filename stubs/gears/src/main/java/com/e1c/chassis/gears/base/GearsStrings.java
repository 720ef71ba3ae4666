package com.e1c.chassis.gears.base;

/**
 * Stand-in for the gears module: string helpers.
 */
public final class GearsStrings {
    private GearsStrings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
