/*
 * Renders java.util.logging records as text lines built from a template of literal text, backslash
 * escapes and {field} placeholders. The constructor settles the date, level and logger-prefix
 * settings and then parses the template once into an ordered token list. For every record, format
 * asks each token for its piece and joins the pieces. Named fields read data from the record, and
 * any other braced text becomes a lookup in a ChassisRecord's MDC map. Parsing always adds an
 * exception token and a line-separator token at the end, so every output ends with an optional
 * stack trace and a line separator.
 */
package com.e1c.chassis.app.logging.internal.format;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.DateFormat;
import com.e1c.chassis.app.logging.LogLevel;
import com.e1c.chassis.app.logging.RecordFormatSpec;
import com.e1c.chassis.app.logging.extension.api.ChassisRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * Формат текстового представления событий логгирования, совместимый с 5G Logger.
 */
public final class G5LogFormatter extends AbstractG5Formatter {
    private static final DateFormat DEFAULT_G5_DATE_FORMAT = DateFormat.DATETIME;
    private static final LogLevel DEFAULT_G5_LOG_LEVEL_FORMAT = LogLevel.INITIAL_WITH_EXCLAMATION_MARK;
    private static final String DEFAULT_G5_SKIP_LOGGER_NAME_PREFIX = "com.e1c.g5rt.";
    /**
     * Default template: it parses into literal runs between date, thread name, thread id, level,
     * logger and message tokens, plus the exception and line-separator tokens that parse adds, 13
     * tokens in all.
     */
    private static final String DEFAULT_DETAIL_FORMAT = "{date} [{thread}]({threadId}) {level} {logger} - {message}";

    private final DateFormat dateFormat;
    private final LogLevel logLevel;
    private final String skipLoggerNamePrefix;
    /**
     * Token list built once in the constructor and only read afterwards by format; its order is
     * the output order.
     */
    private final List<IToken> detailFormat;

    /**
     * Конструктор.
     *
     * @param recordFormatSpec параметры форматирования средств логгирования, не {@code 5G:}
     */
    public G5LogFormatter(RecordFormatSpec recordFormatSpec) {
        String formatStr;
        // A null spec, or any getter that returns null, falls back to the default for that one
        // setting, so a spec may override only the template and keep the default date, level and
        // prefix.
        if (recordFormatSpec == null) {
            dateFormat = DEFAULT_G5_DATE_FORMAT;
            logLevel = DEFAULT_G5_LOG_LEVEL_FORMAT;
            skipLoggerNamePrefix = DEFAULT_G5_SKIP_LOGGER_NAME_PREFIX;
            formatStr = DEFAULT_DETAIL_FORMAT;
        } else {
            dateFormat = recordFormatSpec.getDateFormat() != null ? recordFormatSpec.getDateFormat() : DEFAULT_G5_DATE_FORMAT;
            logLevel = recordFormatSpec.getLogLevel() != null ? recordFormatSpec.getLogLevel() : DEFAULT_G5_LOG_LEVEL_FORMAT;
            skipLoggerNamePrefix = recordFormatSpec.getSkipLoggerNamePrefix() != null ? recordFormatSpec.getSkipLoggerNamePrefix() : DEFAULT_G5_SKIP_LOGGER_NAME_PREFIX;
            formatStr = recordFormatSpec.getDetailFormat() != null ? recordFormatSpec.getDetailFormat() : DEFAULT_DETAIL_FORMAT;
        }

        // Must run after the three settings above are assigned, because parse copies dateFormat,
        // logLevel and skipLoggerNamePrefix into the tokens it creates.
        detailFormat = parse(formatStr);
    }

    @Override
    public String format(LogRecord r) {
        // Two passes: the first collects each token's text and the total length, and the second
        // copies them into one char array of exactly that size, so no buffer ever has to grow.
        String[] elts = new String[detailFormat.size()];
        int size = 0;
        for (int i = 0, detailFormatSize = detailFormat.size(); i < detailFormatSize; i++) {
            String elt = detailFormat.get(i).toLogString(r);
            // Tokens that can return null, such as thread name and logger name, print the text
            // null instead of failing.
            elts[i] = elt == null ? "null" : elt;
            size += elts[i].length();
        }

        if (size == 0) {
            return "";
        }

        int k = 0;
        char[] chars = new char[size];
        for (String elt : elts) {
            // getChars returns the number of chars it copied, which moves k to the next free slot.
            k += getChars(elt, chars, k);
        }

        return new String(chars);
    }

    private @Nonnull
    List<IToken> parse(String formatStr) {
        List<IToken> tokens = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // State machine: CHAR copies literal text, BACKSLASH decodes the next character as an
        // escape, and OPEN means the previous character was '{' and i now points at the first
        // character inside the braces.
        State state = State.CHAR;
        char[] format = formatStr.toCharArray();
        for (int i = 0; i < format.length; i++) {
            char c = format[i];
            if (state == State.CHAR) {
                if (c == '\\') {
                    state = State.BACKSLASH;
                } else if (c == '{') {
                    state = State.OPEN;
                } else {
                    sb.append(c);
                }
            } else if (state == State.BACKSLASH) {
                // Known escapes become control characters, and any other character after a
                // backslash is kept as it is, so \{ gives a plain '{' that never opens a field.
                switch (c) {
                    case '\\':
                        sb.append('\\');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    default:
                        sb.append(c);
                        break;
                }
                state = State.CHAR;
            } else {
                // isField matches only when the name is directly followed by '}', so thread and
                // threadId cannot be confused whatever the check order. Pending literal text is
                // flushed first so it stays ahead of the field. Adding the name length leaves i on
                // '}', which the loop increment skips: for {date} with i=1, i becomes 5, then 6.
                if (isField(format, i, "date")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new DateToken(dateFormat));
                    i += "date".length();
                } else if (isField(format, i, "level")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new LevelToken(logLevel));
                    i += "level".length();
                } else if (isField(format, i, "pid")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new PidToken());
                    i += "pid".length();
                } else if (isField(format, i, "threadId")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new ThreadIdToken());
                    i += "threadId".length();
                } else if (isField(format, i, "thread")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new ThreadNameToken());
                    i += "thread".length();
                } else if (isField(format, i, "logger")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new LoggerToken(skipLoggerNamePrefix));
                    i += "logger".length();
                } else if (isField(format, i, "message")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new MessageToken());
                    i += "message".length();
                } else if (isField(format, i, "line-separator")) {
                    if (sb.length() > 0) {
                        tokens.add(new StrToken(sb.toString()));
                        sb.setLength(0);
                    }
                    tokens.add(new LineSeparatorToken());
                    i += "line-separator".length();
                } else {
                    // Any other braced text is an MDC key, optionally preceded by a prefix and
                    // '?': {user} reads key user, and {u=?user} writes u= before the value.
                    @Nullable MdcFieldInfo mdcField = tryGetField(format, i);
                    if (mdcField != null) {
                        if (sb.length() > 0) {
                            tokens.add(new StrToken(sb.toString()));
                            sb.setLength(0);
                        }
                        tokens.add(new MdcToken(mdcField));
                        // lengthToAdvance stops before '}', so, as with named fields, the loop
                        // increment steps over the brace.
                        i += mdcField.lengthToAdvance();
                    } else {
                        // unknown keyword, output as is
                        sb.append('{');
                        // When no '}' comes before the next '{' or the end, the '{' is kept as
                        // text and i steps back so the current character is read again in CHAR
                        // state. For example, {a{b} gives the literal {a followed by MDC field b.
                        i--;
                    }
                }
                state = State.CHAR;
            }
        }

        if (sb.length() > 0) {
            tokens.add(new StrToken(sb.toString()));
        }

        // Added after the template whatever it contains, so a template cannot drop the stack trace
        // or the final line separator.
        tokens.add(new ExceptionToken());
        tokens.add(new LineSeparatorToken());

        return tokens;
    }

    private enum State {
        CHAR,
        OPEN,
        BACKSLASH
    }

    /**
     * One piece of the output line: an implementation either holds fixed text or reads a value
     * from the record on each call.
     */
    private interface IToken {
        /**
         * Преобразование в строку для вывода в логь.
         *
         * @param r запись лога
         * @return строка для вывода в логь
         */
        @Nullable
        String toLogString(LogRecord r);
    }

    private static final class StrToken implements IToken {
        private final String str;

        StrToken(String str) {
            this.str = str;
        }

        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            return str;
        }
    }

    /**
     * Copies all of s into chars at start and returns its length, which is the next write offset.
     */
    private static int getChars(String s, char[] chars, int start) {
        int len = s.length();
        s.getChars(0, len, chars, start);
        return len;
    }

    /**
     * Checks that str holds exactly s at pos with '}' right after it. The length test runs first
     * so that both the name and the brace fit and no index passes the end.
     */
    private static boolean isField(char[] str, int pos, String s) {
        if (pos + s.length() + 1 > str.length) {
            return false;
        }

        for (int i = 0; i < s.length(); i++) {
            if (str[pos + i] != s.charAt(i)) {
                return false;
            }
        }

        return str[pos + s.length()] == '}';
    }

    /**
     * Parsed MDC placeholder: the key to look up, the text written before a found value, and how
     * far the parser must advance.
     */
    private static final class MdcFieldInfo {

        private MdcFieldInfo(String prefix, String field, int length) {
            // A placeholder without '?' gets an empty prefix, so MdcToken can always concatenate.
            this.prefix = prefix == null ? "" : prefix;
            this.field = field;
            this.length = length;
        }

        /**
         * Counts the characters between '{' and '}' as they were read. For "k?v" this is 3, and
         * for "?v" it is 2.
         */
        public int lengthToAdvance() {
            return length;
        }

        final String prefix;
        final String field;
        private final int length;
    }

    /**
     * Scans from i to the first '}' and returns null if a '{' or the end comes first. Each '?'
     * turns the text read so far into the prefix and starts a new key, so for a?b?c the prefix is
     * b and the key is c. Empty braces give an empty key.
     */
    private static @Nullable
    MdcFieldInfo tryGetField(char[] format, int i) {
        StringBuilder sb = new StringBuilder();
        String prefix = null;
        int currentIndex = i;
        while (currentIndex <= format.length - 1) {
            char currentSymbol = format[currentIndex];
            if (currentSymbol == '}') {
                return new MdcFieldInfo(prefix, sb.toString(), currentIndex - i);
            }
            if (currentSymbol == '{') {
                return null;
            } else if (currentSymbol == '?') {
                prefix = sb.toString();
                sb = new StringBuilder();
            } else {
                sb.append(currentSymbol);
            }
            currentIndex++;
        }
        return null;
    }

    private static final class MdcToken implements IToken {
        private final MdcFieldInfo mdcKey;

        MdcToken(MdcFieldInfo mdcKey) {
            this.mdcKey = mdcKey;
        }

        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            // Only ChassisRecord carries an MDC map. For other records, and when the key is
            // absent, the placeholder and its prefix produce no text.
            if (r instanceof ChassisRecord) {
                String val = ((ChassisRecord) r).getMdcPropertyMap().get(mdcKey.field);
                return val != null ? mdcKey.prefix + val : "";
            }

            return "";
        }
    }

    private static final class DateToken implements IToken {
        private final DateFormat format;

        DateToken(DateFormat format) {
            this.format = format;
        }

        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            return formatDate(r.getInstant(), this.format);
        }
    }

    private static final class LevelToken implements IToken {
        private final LogLevel level;

        LevelToken(LogLevel level) {
            this.level = level;
        }

        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            return mapJulLogLevel(r.getLevel(), level);
        }
    }

    private static final class PidToken implements IToken {
        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            return Long.toString(JVM_PID);
        }
    }

    private static final class ThreadIdToken implements IToken {
        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            return Integer.toString(r.getThreadID());
        }
    }

    private static final class ThreadNameToken implements IToken {
        @Override
        public @Nullable
        String toLogString(LogRecord r) {
            return getThreadName(r);
        }
    }

    private static final class LoggerToken implements IToken {
        private final String skipPrefix;

        private LoggerToken(String skipPrefix) {
            this.skipPrefix = skipPrefix;
        }

        @Override
        public @Nullable
        String toLogString(LogRecord r) {
            return mapLoggerName(r.getLoggerName(), skipPrefix);
        }
    }

    private static final class LineSeparatorToken implements IToken {
        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            return System.lineSeparator();
        }
    }

    private static final class ExceptionToken implements IToken {

        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            // Empty when nothing was thrown; otherwise the trace starts on a new line after the
            // message, and the LineSeparatorToken after it ends the record.
            if (r.getThrown() == null) {
                return "";
            } else {
                StringBuilder ret = new StringBuilder(1024);
                ret.append(System.lineSeparator());
                safePrintStackTrace(r.getThrown(), ret);
                return ret.toString();
            }
        }
    }

    /**
     * Non-static so that it can call formatMessage on the enclosing formatter instance.
     */
    private final class MessageToken implements IToken {
        @Override
        public @Nonnull
        String toLogString(LogRecord r) {
            // A null message prints as empty text and does not go through formatMessage.
            return r.getMessage() == null ? "" : formatMessage(r);
        }
    }
}
