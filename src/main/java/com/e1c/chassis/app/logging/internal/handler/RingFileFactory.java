/*
 * Builds log file names from an ordered list of name parts (text, an optional date, a counter and,
 * with a prefix, an extension) and manages a rotating set of files in one directory. The
 * constructor turns the file and rotation specs into a FileNamePattern. rotateOnInitialization
 * must run first; after that, rotateOnTimeChanged or rotateOnFileSizeExceed return the path of the
 * file to write next. Existing and rotated files go into a priority queue ordered by
 * LogFileComparator, so the oldest is polled first, and shrink deletes from it until at most the
 * configured count of files remain, including the current one. The period time, the next counter
 * and the previous file live in fields shared by all three rotation paths.
 */
package com.e1c.chassis.app.logging.internal.handler;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.FileNameSpec;
import com.e1c.chassis.app.logging.InvalidHandlerException;
import com.e1c.chassis.app.logging.LogException;
import com.e1c.chassis.app.logging.RotationPeriod;
import com.e1c.chassis.app.logging.RotationSpec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generates proper file names for new log files and removes old ones,
 * if needed.
 */
class RingFileFactory {

    /**
     * Immutable ordered list of name parts. The constructor allows at most one date, one counter
     * and one extension part, which lets DatePart and CounterPart use fixed regex group names.
     * replaceDate, replaceCounter and dropCounter return new patterns, and asText works only once
     * every part is plain text.
     */
    static final class FileNamePattern {
        private final List<IFileNamePart<?>> parts;
        private final boolean hasDate;
        private final boolean hasCounter;

        FileNamePattern(final List<IFileNamePart<?>> parts) {
            if (parts == null) {
                throw new IllegalArgumentException("parts must not be null");
            }
            if (parts.isEmpty()) {
                throw new IllegalArgumentException("parts must not be empty");
            }

            // countParts also counts subclasses, because it uses isAssignableFrom.
            int datePartsCount = countParts(parts, DatePart.class);
            if (datePartsCount > 1) {
                throw new IllegalArgumentException("parts may contain at most one date part");
            }

            int counterPartsCount = countParts(parts, CounterPart.class);
            if (counterPartsCount > 1) {
                throw new IllegalArgumentException("parts may contain at most one counter part");
            }

            int extensionPartsCount = countParts(parts, ExtensionPart.class);
            if (extensionPartsCount > 1) {
                throw new IllegalArgumentException("parts may contain at most one extension part");
            }

            // Copies the list, so later changes by the caller don't alter this pattern.
            this.parts = new ArrayList<>(parts);
            this.hasCounter = counterPartsCount == 1;
            this.hasDate = datePartsCount == 1;
        }

        private static int countParts(final List<IFileNamePart<?>> parts, final Class<? extends IFileNamePart<?>> klass) {
            int found = 0;
            for (IFileNamePart<?> p : parts) {
                if (klass.isAssignableFrom(p.getClass())) {
                    found += 1;
                }
            }
            return found;
        }

        @Nonnull
        Pattern asPattern() {
            StringBuilder regexp = new StringBuilder();
            // Each part gets its index, so text parts get distinct group names such as text0 and
            // text2.
            for (int i = 0; i < parts.size(); ++i) {
                regexp.append(parts.get(i).toPatternString(i));
            }
            return Pattern.compile(regexp.toString());
        }

        @Nonnull
        Predicate<Path> matchingPredicate() {
            Pattern pattern = asPattern();
            // The pattern is compiled once per predicate, and matches() requires it to cover the
            // whole file name rather than a prefix.
            return (path -> pattern.matcher(path.getFileName().toString()).matches());
        }

        @Nonnull
        String asText() {
            StringBuilder sb = new StringBuilder(50);
            for (IFileNamePart<?> p : parts) {
                if (p instanceof TextPart) {
                    sb.append(((TextPart) p).text());
                }
                else {
                    // A date part not yet replaced, or a counter neither replaced nor dropped,
                    // leaves the name incomplete, so callers must apply replaceDate and
                    // replaceCounter or dropCounter first.
                    throw new IllegalStateException("asText cannot be applied to FileNamePattern with non-Text parts");
                }
            }
            return sb.toString();
        }

        @Nonnull
        FileNamePattern replaceDate(final OffsetDateTime value) {
            if (!hasDate) {
                // Without a date part the same instance is returned, so callers can call this
                // whatever the rotation period is.
                return this;
            }
            ArrayList<IFileNamePart<?>> newParts = new ArrayList<>(parts.size());
            for (IFileNamePart<?> p : parts) {
                if (p instanceof DatePart) {
                    newParts.add(((DatePart) p).replace(value));
                }
                else {
                    newParts.add(p);
                }
            }
            return new FileNamePattern(newParts);
        }

        @Nonnull
        FileNamePattern replaceCounter(int value) {
            if (!hasCounter) {
                return this;
            }
            ArrayList<IFileNamePart<?>> newParts = new ArrayList<>(parts.size());
            for (IFileNamePart<?> p : parts) {
                if (p instanceof CounterPart) {
                    newParts.add(((CounterPart) p).replace(value));
                }
                else {
                    newParts.add(p);
                }
            }
            return new FileNamePattern(newParts);
        }

        @Nonnull
        FileNamePattern dropCounter() {
            if (!hasCounter) {
                return this;
            }
            ArrayList<IFileNamePart<?>> newParts = new ArrayList<>(parts.size());
            for (IFileNamePart<?> p : parts) {
                if (!(p instanceof CounterPart)) {
                    newParts.add(p);
                }
            }
            // The rebuilt list has no counter, so the new pattern's hasCounter is false and asText
            // can succeed.
            return new FileNamePattern(newParts);
        }

        @Override
        public String toString() {
            return parts.stream()
                .map(Objects::toString)
                .collect(Collectors.joining());
        }

    }

    /**
     * One segment of a file name: its regex fragment, the name of the group that captures it, and
     * how the captured text becomes a value that LogFileComparator can order.
     */
    interface IFileNamePart<T> {
        @Nonnull
        String toPatternString(int p);
        @Nonnull
        String groupName(int p);
        @Nonnull
        Comparable<T> parse(String v);
    }

    static class TextPart implements IFileNamePart<String> {
        private final String text;

        TextPart(final String text) {
            if ((text == null) || text.isEmpty()) {
                throw new IllegalArgumentException("text must not be null or empty");
            }
            this.text = text;
        }

        @Nonnull
        @Override
        public String groupName(int i) {
            return "text" + i;
        }

        @Nonnull
        @Override
        public String toPatternString(int p) {
            // The text is quoted, so dots and other regex characters in it match literally.
            return "(?<" + groupName(p) + ">" + Pattern.quote(text) + ")";
        }

        @Nonnull
        @Override
        public Comparable<String> parse(String v) {
            return v;
        }

        String text() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }

    }

    static class ExtensionPart extends TextPart {
        ExtensionPart(final String extension) {
            super(extension);
        }
    }

    static class DatePart implements IFileNamePart<OffsetDateTime> {

        static final String GROUP_NAME = "date";
        /**
         * Produces compact timestamps with a numeric offset such as +0300, which toPatternString
         * matches as eight digits, T, six digits, a sign and four digits.
         */
        private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssZ");

        private final RotationPeriod rotationPeriod;
        private final String delimiter;

        DatePart(final RotationPeriod rotationPeriod, final String delimiter) {
            if (rotationPeriod == null) {
                throw new IllegalArgumentException("rotationPeriod must not be null");
            }
            if (rotationPeriod == RotationPeriod.NEVER) {
                throw new IllegalArgumentException("rotationPeriod must be defined (not NEVER)");
            }
            if (delimiter == null) {
                throw new IllegalArgumentException("delimiter must not be null");
            }
            this.rotationPeriod = rotationPeriod;
            this.delimiter = delimiter;
        }

        /**
         * Ignores the position because at most one date part exists; the backslash makes the
         * delimiter, - or . here, match literally.
         */
        @Nonnull
        @Override
        public String toPatternString(int p) {
            // the offset may be negative as well as positive
            return "\\" + delimiter + "(?<date>\\d{8}T\\d{6}[+-]\\d{4})";
        }

        @Nonnull
        @Override
        public String groupName(int p) {
            return GROUP_NAME;
        }

        @Nonnull
        @Override
        public Comparable<OffsetDateTime> parse(String v) {
            return OffsetDateTime.parse(v, FORMATTER);
        }

        @Nonnull
        TextPart replace(final OffsetDateTime value) {
            // Truncates to the start of the hour, or for DAILY to the start of the day, so every
            // record in one period yields the same name; with DAILY, 13:45:10 and 02:05:00 on the
            // same day both become 00:00:00.
            OffsetDateTime v = value.withMinute(0).withSecond(0);
            if (rotationPeriod == RotationPeriod.DAILY) {
                v = v.withHour(0);
            }
            return new TextPart(delimiter + FORMATTER.format(v));
        }

        @Override
        public String toString() {
            return delimiter + "${date}";
        }
    }

    static class CounterPart implements IFileNamePart<Integer> {

        static final String GROUP_NAME = "counter";

        private final String delimiter;

        CounterPart(final String delimiter) {
            if (delimiter == null) {
                throw new IllegalArgumentException("delimiter must not be null");
            }
            this.delimiter = delimiter;
        }

        @Nonnull
        @Override
        public String toPatternString(int p) {
            // The whole delimiter-and-digits group is optional, so a name without a counter still
            // matches and the counter group is then null.
            return "(\\" + delimiter + "(?<counter>\\d+))?";
        }

        @Nonnull
        @Override
        public String groupName(int p) {
            return GROUP_NAME;
        }

        @Nonnull
        @Override
        public Comparable<Integer> parse(String v) {
            return Integer.parseInt(v);
        }

        @Nonnull
        TextPart replace(final int value) {
            // Counters start at 1, the same value oldId starts from.
            if (value < 1) {
                throw new IllegalArgumentException("counter value must be >= 1 (actual: " + value + ")");
            }
            return new TextPart(delimiter + value);
        }

        @Override
        public String toString() {
            return delimiter + "${counter}";
        }

    }

    /**
     * Orders log files oldest first, so PriorityQueue.poll yields the next file to delete. Parts
     * are compared in order: text lexicographically, dates as OffsetDateTime and counters
     * numerically, so app-3.log comes before app-12.log.
     */
    static final class LogFileComparator implements Comparator<Path> {

        private final FileNamePattern fileNamePattern;
        private final Pattern pattern;

        LogFileComparator(final FileNamePattern pattern) {
            if (pattern == null) {
                throw new IllegalArgumentException("pattern must not be null");
            }
            this.pattern = pattern.asPattern();
            this.fileNamePattern = pattern;
        }

        @Override
        public int compare(final Path o1, final Path o2) {
            Objects.requireNonNull(o1);
            Objects.requireNonNull(o2);

            Matcher m1 = pattern.matcher(o1.getFileName().toString());
            Matcher m2 = pattern.matcher(o2.getFileName().toString());

            if (!m1.matches() || !m2.matches()) {
                // A name outside the pattern falls back to Path order, so any two paths can still
                // be compared.
                return o1.compareTo(o2);
            }

            for (int i = 0; i < fileNamePattern.parts.size(); ++i) {
                IFileNamePart<?> part = fileNamePattern.parts.get(i);
                String groupName = part.groupName(i);
                String v1 = m1.group(groupName);
                String v2 = m2.group(groupName);

                if (groupName.equals(CounterPart.GROUP_NAME)) {
                    // file with no counter in its name is considered newer than any file with a counter
                    if ((v1 == null) && (v2 != null)) {
                        return 1;
                    }
                    if ((v1 != null) && (v2 == null)) {
                        return -1;
                    }
                    // if counter values are both null - skip to next part for comparison

                    if (v1 == null) {
                        continue;
                    }
                }

                // Both values come from the same part, so c1 and c2 share one Comparable type; a
                // pair of null counters has already been skipped above.
                Comparable c1 = part.parse(v1);
                @SuppressWarnings("unchecked")
                Comparable<Comparable> c2 = (Comparable) part.parse(v2);

                int cmp = c1.compareTo(c2);
                if (cmp != 0) {
                    return cmp;
                }
            }

            // Paths are equal only when every part compares equal.
            return 0;
        }
    }

    /**
     * Base pattern with the date and counter left open; each rotation derives concrete names from
     * it.
     */
    private final FileNamePattern fileNamePattern;
    private final Path logsDir;
    /**
     * Candidates for deletion, oldest first; filled only when count is positive.
     */
    private final Queue<Path> oldFiles;
    /**
     * Maximum number of files kept, the current one included; 0 turns deletion off.
     */
    private final int count;
    /**
     * File returned by the last rotation; it is queued for deletion when the period changes.
     */
    private Path prevLogFile;
    private boolean initialized;
    /**
     * Time of the current period, reused by size-based rotation to name files.
     */
    private OffsetDateTime rotationTime;
    /**
     * Next counter for a renamed file; counters restart at 1 in each period.
     */
    private int oldId = 1;

    /**
     * With a prefix the delimiter is - and the parts are prefix, optional split value, date when
     * rotation is periodic, counter and extension. Without one the delimiter is . and the full
     * file name is followed by the optional date and the counter. For example, the current file is
     * app.log.<timestamp> and files rotated by size add .1, .2 and so on.
     */
    RingFileFactory(final FileNameSpec fileSpec,
                    final RotationSpec rotation,
                    final @Nullable String splitPropValue) {
        List<IFileNamePart<?>> nameParts = new ArrayList<>(4);
        // Relative or unparsable paths are rejected here with InvalidHandlerException.
        Path file = newFileFromString(fileSpec.getPath());
        this.logsDir = file.getParent();
        String fileName = file.getFileName().toString();

        String delimiter = fileSpec.isUsingPrefix() ? "-" : ".";
        if (fileSpec.isUsingPrefix()) {
            String simpleName = fileSpec.getPrefix();
            nameParts.add(new TextPart(simpleName));

            String splitOnProperty = fileSpec.getSplitOnProperty();
            if ((splitOnProperty != null) && (splitPropValue != null)) {
                // The split value is added only when the spec names a property and a value was
                // supplied.
                nameParts.add(new TextPart(delimiter + splitPropValue));
            }
            // date part, if rotation is periodic
            if (rotation.getPeriod() != RotationPeriod.NEVER) {
                nameParts.add(new DatePart(rotation.getPeriod(), delimiter));
            }

            // A missing files count becomes 0, which turns deletion off.
            count = rotation.getFilesCount() == null ? 0 : rotation.getFilesCount();

            // counter
            nameParts.add(new CounterPart(delimiter));

            // add extension
            String extension = fileSpec.getExtension();
            nameParts.add(new ExtensionPart(extension));
        }
        else {
            nameParts.add(new TextPart(fileName));

            // date part, if rotation is periodic
            if (rotation.getPeriod() != RotationPeriod.NEVER) {
                nameParts.add(new DatePart(rotation.getPeriod(), delimiter));
            }

            count = rotation.getFilesCount() == null ? 0 : rotation.getFilesCount();
            // counter
            nameParts.add(new CounterPart(delimiter));
        }

        this.fileNamePattern = new FileNamePattern(nameParts);
        // The comparator uses the base pattern, so files of any date and counter are ordered in
        // one queue.
        this.oldFiles = new PriorityQueue<>(new LogFileComparator(fileNamePattern));
    }

    /**
     * Discovers and marks as old all existing files matching pattern. Updates
     * {@link #oldId} value.
     * Then rotates latest log file (with counter suffix dropped).
     * Must be called once before any log record, that corresponds to the
     * supplied date.
     *
     * @param timestamp - date of the first log record
     * @return path for new log file
     */
    @Nonnull
    Path rotateOnInitialization(final OffsetDateTime timestamp) throws LogException {
        // The lambda compiles as a PrivilegedAction only if LogException is unchecked, so it
        // passes through doPrivileged as is.
        return AccessController.doPrivileged((PrivilegedAction<Path>) () -> rotateOnInitializationPrivileged(timestamp));
    }

    /**
     * Rotates log files when log record time changes. The rotation ensures
     * that oldest file is removed.
     *
     * @param timestamp - new log record time
     * @return path for new log file
     */
    @Nonnull
    Path rotateOnTimeChanged(final OffsetDateTime timestamp) throws LogException {
        return AccessController.doPrivileged((PrivilegedAction<Path>) () -> rotateOnTimeChangedPrivileged(timestamp));
    }

    /**
     * Rotates log file when its size exceeds the limit. Removed oldest file
     * just to keep total files count stable.
     *
     * @return path for new log file
     */
    @Nonnull
    Path rotateOnFileSizeExceed() throws LogException {
        return AccessController.doPrivileged((PrivilegedAction<Path>) this::rotateOnFileSizeExceedPrivileged);
    }

    /**
     * Normalizes the path and requires it to be absolute, because its parent becomes the logs
     * directory.
     */
    private Path newFileFromString(final String fileString) throws InvalidHandlerException {
        final Path path;
        try {
            path = Paths.get(fileString).normalize();
        }
        catch (InvalidPathException ex) {
            throw new InvalidHandlerException(IMessagesList.Messages.handlerFactory_Invalid_file__0(fileString), ex);
        }
        if (!path.isAbsolute()) {
            throw new InvalidHandlerException(IMessagesList.Messages.handlerFactory_Invalid_file__0(fileString));
        }
        return path;
    }

    private void createFolderIfNecessary() throws LogException {
        try {
            // Does nothing when the directory already exists.
            Files.createDirectories(logsDir);
        }
        catch (IOException e) {
            throw new LogException(IMessagesList.Messages.ringFileFactory_Failed_to_create_folder__0(logsDir), e);
        }
    }

    private void discoverOldFiles(final OffsetDateTime logRecordTime) throws LogException {
        // Matches only the current period: the date is fixed and the counter is still optional.
        final Pattern latestFileSet = fileNamePattern
            .replaceDate(logRecordTime)
            .asPattern();

        try (Stream<Path> stream = Files.list(logsDir)) {
            stream
                .filter(fileNamePattern.matchingPredicate())
                .forEach(path -> {
                    // all files are considered old
                    // at the end of discovery all but count - 1 will be deleted
                    addToQueue(path);

                    Matcher m = latestFileSet.matcher(path.getFileName().toString());
                    if (!m.matches()) {
                        // file of another date
                        return;
                    }
                    String suffix = m.group(CounterPart.GROUP_NAME);
                    if (suffix == null) {
                        // this is 'latest' log file (it has no counter)
                        return;
                    }
                    try {
                        // Keeps oldId one above the highest counter of the current period; with
                        // counters 1 and 4 present, oldId becomes 5, so the next rename doesn't
                        // hit an existing name.
                        oldId = Math.max(oldId, Integer.parseInt(suffix) + 1);
                    }
                    catch (NumberFormatException e) {
                        // just ignore
                    }
                });
        }
        catch (IOException e) {
            throw new LogException(IMessagesList.Messages.cannotListFolderFiles(logsDir), e);
        }
    }

    @Nonnull
    private Path rotateOnInitializationPrivileged(final OffsetDateTime timestamp) throws LogException {
        // A second call would discover and queue files again, so it is refused.
        if (initialized) {
            throw new IllegalStateException("initialized already");
        }
        initialized = true;

        createFolderIfNecessary();
        // Discovery must come before the rename below, so that oldId already exceeds the existing
        // counters.
        discoverOldFiles(timestamp);
        rotationTime = timestamp;

        FileNamePattern logFileName = fileNamePattern.replaceDate(timestamp);
        Path latestLogFile = latestLogFile(logFileName);

        // A current file left by an earlier run is renamed with the next counter instead of being
        // appended to.
        rotateLatestLogFile(logFileName, latestLogFile);
        shrink(latestLogFile);

        prevLogFile = latestLogFile;
        return latestLogFile;
    }

    @Nonnull
    private Path rotateOnTimeChangedPrivileged(final OffsetDateTime timestamp) throws LogException {
        rotationTime = timestamp;
        // Counters belong to one period; the new date makes names distinct from the old period's.
        oldId = 1;

        // The previous period's file keeps its name and joins the deletion queue.
        if ((prevLogFile != null) && Files.isRegularFile(prevLogFile)) {
            addToQueue(prevLogFile);
        }

        FileNamePattern logFileName = fileNamePattern.replaceDate(timestamp);
        Path latestLogFile = latestLogFile(logFileName);
        shrink(latestLogFile);

        prevLogFile = latestLogFile;
        return latestLogFile;
    }

    @Nonnull
    private Path rotateOnFileSizeExceedPrivileged() throws LogException {
        // Reuses the period time from initialization or the last time change, so the renamed file
        // keeps its date and gets the next counter.
        FileNamePattern logFileName = fileNamePattern.replaceDate(rotationTime);
        Path latestLogFile = latestLogFile(logFileName);
        rotateLatestLogFile(logFileName, latestLogFile);
        shrink(latestLogFile);
        prevLogFile = latestLogFile;
        return latestLogFile;
    }

    private Path latestLogFile(final FileNamePattern logFileName) {
        // The current file is the one without a counter, such as app.log.<timestamp>.
        return logsDir.resolve(logFileName.dropCounter().asText());
    }

    private void rotateLatestLogFile(final FileNamePattern logFileName,
                                     final Path latestLogFile) {
        if (Files.isRegularFile(latestLogFile)) {
            // Files.move without options fails when the target exists, and renameFile reports that
            // as LogException.
            Path oldLogFile = logsDir.resolve(logFileName.replaceCounter(oldId).asText());
            oldId += 1;
            renameFile(latestLogFile, oldLogFile);
            // The renamed file becomes a deletion candidate.
            addToQueue(oldLogFile);
        }
    }

    private void renameFile(Path source, Path target) throws LogException {
        try {
            Files.move(source, target);
        }
        catch (IOException e) {
            throw new LogException(IMessagesList.Messages.cannotRenameOldFile(source, target), e);
        }
    }

    private void shrink(final Path latestLogFile) {
        // With count 0 nothing is queued or deleted.
        if (count < 1) {
            return;
        }

        // don't delete latest log file
        oldFiles.remove(latestLogFile);

        // Keeps count - 1 old files, so together with the current file count files remain; with
        // count 3 and four queued files, the two oldest are deleted.
        while (oldFiles.size() > (count - 1)) {
            Path oldFile = oldFiles.poll();
            if (oldFile == null) {
                break;
            }
            // A file that is already gone has still been polled, so it simply leaves the queue.
            try {
                Files.delete(oldFile);
            }
            catch (NoSuchFileException e) {
                // ignore
            }
            catch (IOException e) {
                throw new LogException(IMessagesList.Messages.cannotDeleteOldFile(oldFile), e);
            }
        }
    }

    private void addToQueue(final Path logFile) {
        if (count > 0) {
            oldFiles.offer(logFile);
        }
    }

}
