/*
 * Checks the text that FormatterFactory's formatters produce for each Format from three kinds of
 * record: a plain LogRecord, a ChassisRecord with a thread name and an MDC map, and a native
 * TechLogRecord. Every record is stamped with one fixed instant. The expected text is built from
 * that instant, the process id and the platform line separator, so each assertion matches a whole
 * formatted line, or its start or end.
 */
package com.e1c.chassis.app.logging.internal.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.logging.DateFormat;
import com.e1c.chassis.app.logging.Format;
import com.e1c.chassis.app.logging.LogLevel;
import com.e1c.chassis.app.logging.RecordFormatSpec;
import com.e1c.chassis.app.logging.extension.api.ChassisRecord;
import com.e1c.chassis.app.logging.extension.api.TechLogRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class FormatTest {
    /**
     * Fixed time for every record. at() renders it in the system default zone, so the expectations
     * hold in whatever zone the tests run.
     */
    private static final Instant AT = Instant.parse("2024-03-05T07:08:09.123Z");
    private static final String NL = System.lineSeparator();
    private static final String PID = Long.toString(ProcessHandle.current().pid());
    /**
     * The date-time pattern the expectations assume wherever no DateFormat is given: both tech log
     * formats, G5LOG with a null date, and G5LOG_JSON.
     */
    private static final String DATETIME = "yyyy/MM/dd-HH:mm:ss.SSS";

    @Test
    void everyFormatWritesTheMessage() {
        for (Format format : Format.values()) {
            // A null RecordFormatSpec is passed, so each format must fall back to its own defaults
            // and still print the message.
            String out = FormatterFactory.createFormatter(format, null).format(plain("hello there"));
            assertTrue(out.contains("hello there"), format + ": " + out);
        }
    }

    @Test
    void techLogWritesJavaAndNativeRecords() {
        Formatter f = FormatterFactory.createFormatter(Format.TECHLOG, null);
        String out = f.format(plain("a,b"));
        assertTrue(out.startsWith(at(DATETIME) + "-0,JAVA,0,level=INFO,pid=" + PID + ","), out);
        // A message with a comma is wrapped in single quotes.
        assertTrue(out.endsWith(",logger=app.Main,message='a,b'" + NL), out);
        // A message with an apostrophe and no double quote goes in double quotes. One with both,
        // as in a'b"c, goes in single quotes with the apostrophe doubled: 'a''b"c'.
        assertTrue(f.format(plain("it's")).endsWith(",message=\"it's\"" + NL));
        assertTrue(f.format(plain("a'b\"c")).endsWith(",message='a''b\"c'" + NL));

        // The native record prints WARNING as WARN, with its own duration 42, name CALL and depth
        // 2 at the head, and no logger or message field. The self parameter a=x,y is quoted for
        // its comma, and the context name odd, which has no value, prints as odd= with nothing
        // after it.
        TechLogRecord r = nativeRecord();
        assertEquals(at(DATETIME) + "-42,CALL,2,level=WARN,process=rphost,pid=" + PID + ",tid=77,threadId="
            + r.getThreadID() + ",thread=worker,component=core,line=15,file=a.cpp,func=run,a='x,y',c=1,odd="
            + NL, f.format(r));
    }

    @Test
    void techLogJsonWritesJavaAndNativeRecords() {
        Formatter f = FormatterFactory.createFormatter(Format.TECHLOG_JSON, null);
        String out = f.format(plain("hi"));
        assertTrue(out.startsWith("{\"date\":\"" + at(DATETIME)
            + "\",\"duration\":0,\"name\":\"JAVA\",\"depth\":0,\"level\":\"INFO\",\"pid\":" + PID + ","), out);
        assertTrue(out.endsWith(",\"logger\":\"app.Main\",\"message\":\"hi\"}" + NL), out);

        // In JSON the self and context parameters become nested objects, context values stay
        // strings ("c":"1"), and the unpaired name odd maps to null.
        TechLogRecord r = nativeRecord();
        assertEquals("{\"date\":\"" + at(DATETIME) + "\",\"duration\":42,\"name\":\"CALL\",\"depth\":2,"
            + "\"level\":\"WARN\",\"process\":\"rphost\",\"pid\":" + PID + ",\"tid\":77,\"threadId\":"
            + r.getThreadID() + ",\"thread\":\"worker\",\"component\":\"core\",\"line\":15,\"file\":\"a.cpp\","
            + "\"func\":\"run\",\"selfParams\":{\"a\":\"x,y\"},\"contextParams\":{\"c\":\"1\",\"odd\":null}}"
            + NL, f.format(r));
    }

    @Test
    void g5LogParsesEscapesBracesAndMdcFields() {
        // The pattern text is \t\\\{ {x {{date} {u=?user}{role}|{logger} {message}. Here \t gives
        // a tab, \\ a backslash and \{ a brace; "{x " is printed as written, and "{{date}" prints
        // a brace before the date. {u=?user} prints u= and the user only when the MDC has one,
        // {role} prints the bare value, and the prefix app. turns app.Main into Main.
        Formatter f = g5(null, null, "app.", "\\t\\\\\\{ {x {{date} {u=?user}{role}|{logger} {message}");
        String tail = "|Main m" + NL;
        assertEquals("\t\\{ {x {" + at(DATETIME) + " u=bobadm" + tail,
            f.format(chassis("m", Map.of("user", "bob", "role", "adm"))));
        // With an empty MDC, both {u=?user} and {role} print nothing, leaving only the space
        // before them.
        assertEquals("\t\\{ {x {" + at(DATETIME) + " " + tail, f.format(chassis("m", Map.of())));
    }

    @Test
    void g5LogDatesLevelsAndException() {
        String fmt = "{date} {level} {message}";
        LogRecord r = plain("m");
        r.setLevel(Level.SEVERE);
        // TIME prints only the clock part. FULL prints SEVERE as ERROR, and INITIAL prints it as
        // the single letter E.
        assertEquals(at("HH:mm:ss.SSS") + " ERROR m" + NL, g5(DateFormat.TIME, LogLevel.FULL, null, fmt).format(r));
        assertEquals(at(DATETIME) + " E m" + NL, g5(DateFormat.DATETIME, LogLevel.INITIAL, null, fmt).format(r));

        IllegalStateException ex = new IllegalStateException("boom");
        // Once a throwable is set, its stack trace, as printStackTrace writes it, follows the line
        // and ends with its own line separator. With null date and level, the defaults give the
        // full date-time and E! for SEVERE.
        r.setThrown(ex);
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        assertEquals(at(DATETIME) + " E! m" + NL + trace + NL, g5(null, null, null, fmt).format(r));
    }

    @Test
    void g5JsonWritesMdcAfterMessageWithDefaults() {
        ChassisRecord r = chassis("hi", Map.of("user", "bob"));
        r.setLoggerName("com.e1c.g5rt.core.Main");
        // With a null spec, the logger com.e1c.g5rt.core.Main prints as core.Main and INFO prints
        // as I!. Each MDC entry becomes its own top-level key after message.
        assertEquals("{\"date\":\"" + at(DATETIME) + "\",\"level\":\"I!\",\"pid\":" + PID + ",\"threadId\":"
            + r.getThreadID() + ",\"thread\":\"worker\",\"logger\":\"core.Main\",\"message\":\"hi\",\"user\":\"bob\"}"
            + NL, FormatterFactory.createFormatter(Format.G5LOG_JSON, null).format(r));
    }

    private static Formatter g5(DateFormat date, LogLevel level, String prefix, String detail) {
        return FormatterFactory.createFormatter(Format.G5LOG, new RecordFormatSpec(date, level, prefix, detail));
    }

    private static String at(String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(AT);
    }

    private static LogRecord plain(String message) {
        LogRecord r = new LogRecord(Level.INFO, message);
        r.setInstant(AT);
        r.setLoggerName("app.Main");
        return r;
    }

    private static ChassisRecord chassis(String message, Map<String, String> mdc) {
        ChassisRecord r = new ChassisRecord(Level.INFO, message, "worker", mdc);
        r.setInstant(AT);
        r.setLoggerName("app.Main");
        return r;
    }

    private static TechLogRecord nativeRecord() {
        TechLogRecord r = new TechLogRecord(Level.WARNING, "CALL", 42, 2, "rphost", 77, "worker", "core", "a.cpp", 15,
            new String[] {"a", "x,y"}, new String[] {"c", "1", "odd"});
        r.setInstant(AT);
        r.setSourceMethodName("run");
        return r;
    }
}
