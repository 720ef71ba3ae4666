package com.e1c.chassis.gears.base;

/**
 * Stand-in for the gears module: argument checks.
 */
public final class GearsPreconditions {
    private GearsPreconditions() {
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
