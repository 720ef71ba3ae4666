/*
 * Enumerates the two date layout choices held by RecordFormatSpec's optional dateFormat field.
 */
package com.e1c.chassis.app.logging;

public enum DateFormat {
    DATETIME,
    TIME
}
