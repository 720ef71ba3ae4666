/*
 * Tests the value rules of handler specs: which differences still let a handler be reconfigured in
 * place, how equality and hash codes treat each field, and which RotationSpec values are refused.
 * The file helper builds a FileHandlerSpec from its fields, with a FileNameSpec for the path.
 */
package com.e1c.chassis.app.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.gears.bytesize.ByteSize;

import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class HandlerSpecTest {
    /**
     * A record format with only a date format set, reused as the baseline.
     */
    private static final RecordFormatSpec TIME = new RecordFormatSpec(DateFormat.TIME, null, null, null);
    /**
     * Baseline file spec: DAILY rotation with count 3 and no size, queue capacity 10.
     */
    private static final FileHandlerSpec FILE = file("f", Level.INFO, Format.G5LOG, "UTF-8", "/a.log", 10,
        new RotationSpec(RotationPeriod.DAILY, 3, null), TIME);

    @Test
    void hotReconfigurationIgnoresNameLevelQueueCapacityAndFileSizeOnly() {
        // Name, level, encoding case, queue capacity and an added size all differ, yet an in-place
        // update is allowed, so hot reconfiguration compares encodings without regard to case.
        assertTrue(FILE.isHotReconfigPossible(file("g", Level.FINE, Format.G5LOG, "utf-8", "/a.log", 99,
            new RotationSpec(RotationPeriod.DAILY, 3, ByteSize.valueOf("1MB")), TIME)));
        // With period NEVER, a change of the count alone is allowed; with DAILY, below, the same
        // kind of change is not.
        assertTrue(file("f", Level.INFO, Format.XML, null, "/a.log", 10, new RotationSpec(RotationPeriod.NEVER, 1, null),
            null).isHotReconfigPossible(file("f", Level.INFO, Format.XML, null, "/a.log", 10,
            new RotationSpec(RotationPeriod.NEVER, 5, null), null)));

        // Each of these changes exactly one field: the format, the encoding to null, the record
        // format to null, the path, the period, the count under DAILY, or the period to NEVER.
        // Each one blocks hot reconfiguration.
        assertFalse(FILE.isHotReconfigPossible(file("f", Level.INFO, Format.G5LOG_JSON, "UTF-8", "/a.log", 10,
            FILE.getRotation(), TIME)));
        assertFalse(FILE.isHotReconfigPossible(file("f", Level.INFO, Format.G5LOG, null, "/a.log", 10,
            FILE.getRotation(), TIME)));
        assertFalse(FILE.isHotReconfigPossible(file("f", Level.INFO, Format.G5LOG, "UTF-8", "/a.log", 10,
            FILE.getRotation(), null)));
        assertFalse(FILE.isHotReconfigPossible(file("f", Level.INFO, Format.G5LOG, "UTF-8", "/b.log", 10,
            FILE.getRotation(), TIME)));
        assertFalse(FILE.isHotReconfigPossible(file("f", Level.INFO, Format.G5LOG, "UTF-8", "/a.log", 10,
            new RotationSpec(RotationPeriod.HOURLY, 3, null), TIME)));
        assertFalse(FILE.isHotReconfigPossible(file("f", Level.INFO, Format.G5LOG, "UTF-8", "/a.log", 10,
            new RotationSpec(RotationPeriod.DAILY, 4, null), TIME)));
        assertFalse(FILE.isHotReconfigPossible(file("f", Level.INFO, Format.G5LOG, "UTF-8", "/a.log", 10,
            new RotationSpec(RotationPeriod.NEVER, 3, null), TIME)));

        // A console spec and a file spec never hot-reconfigure into each other, in either
        // direction. Two console specs that differ only in name, level and encoding case are
        // compatible, and a separately built but equal RecordFormatSpec counts as the same.
        ConsoleHandlerSpec console = new ConsoleHandlerSpec("f", Level.INFO, Format.G5LOG, "UTF-8", TIME);
        assertFalse(console.isHotReconfigPossible(FILE));
        assertFalse(FILE.isHotReconfigPossible(console));
        assertTrue(console.isHotReconfigPossible(new ConsoleHandlerSpec("c", Level.SEVERE, Format.G5LOG, "utf-8",
            new RecordFormatSpec(DateFormat.TIME, null, null, null))));
    }

    @Test
    void equalityComparesEveryFieldAndTheEncodingsCase() {
        // Built from new but equal parts, so equality must compare values, not identities.
        FileHandlerSpec same = file("f", Level.INFO, Format.G5LOG, "UTF-8", "/a.log", 10,
            new RotationSpec(RotationPeriod.DAILY, 3, null), new RecordFormatSpec(DateFormat.TIME, null, null, null));
        assertEquals(FILE, same);
        assertEquals(FILE.hashCode(), same.hashCode());
        // Unlike hot reconfiguration, equality treats "utf-8" and "UTF-8" as different, and queue
        // capacity and level both count.
        assertNotEquals(FILE, file("f", Level.INFO, Format.G5LOG, "utf-8", "/a.log", 10, FILE.getRotation(), TIME));
        assertNotEquals(FILE, file("f", Level.INFO, Format.G5LOG, "UTF-8", "/a.log", 11, FILE.getRotation(), TIME));
        assertNotEquals(FILE, file("f", Level.FINE, Format.G5LOG, "UTF-8", "/a.log", 10, FILE.getRotation(), TIME));
        // An anonymous AbstractHandlerSpec with the same fields is not equal to a
        // ConsoleHandlerSpec, so the concrete class takes part in equality.
        assertNotEquals(new ConsoleHandlerSpec("f", Level.INFO, Format.SIMPLE, null, null),
            new AbstractHandlerSpec("f", Level.INFO, Format.SIMPLE, null, null) {
            });
    }

    @Test
    void rotationSpecRefusesBadValuesAndIsEnabledByPeriodOrSize() {
        // Refused: all fields null, a count of 0, a size of 0KB, and a file spec with no rotation
        // at all.
        assertThrows(IllegalArgumentException.class, () -> new RotationSpec(null, null, null));
        assertThrows(IllegalArgumentException.class, () -> new RotationSpec(RotationPeriod.NEVER, 0, null));
        assertThrows(IllegalArgumentException.class,
            () -> new RotationSpec(RotationPeriod.NEVER, null, ByteSize.valueOf("0KB")));
        assertThrows(IllegalArgumentException.class, () -> file("f", Level.INFO, Format.SIMPLE, null, "/a.log", 10,
            null, null));

        // Rotation is enabled by a period other than NEVER or by a size; a count alone under NEVER
        // does not enable it.
        assertFalse(new RotationSpec(RotationPeriod.NEVER, 5, null).isEnabled());
        assertTrue(new RotationSpec(RotationPeriod.NEVER, null, ByteSize.valueOf("1KB")).isEnabled());
        assertTrue(new RotationSpec(RotationPeriod.HOURLY, null, null).isEnabled());
    }

    private static FileHandlerSpec file(String name, Level level, Format format, String encoding, String path,
                                        int queueCapacity, RotationSpec rotation, RecordFormatSpec recordFormat) {
        return new FileHandlerSpec(name, level, format, encoding, new FileNameSpec(path), queueCapacity, rotation,
            recordFormat);
    }
}
