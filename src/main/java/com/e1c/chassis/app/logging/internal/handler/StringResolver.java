/*
 * Replaces ${name} references in a string with values from a map, keeps unknown references as
 * written, and returns null for null input.
 */
package com.e1c.chassis.app.logging.internal.handler;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StringResolver {

    /**
     * A name is one or more characters other than $, { and }, so ${} and nested references are not
     * matched and stay as written.
     */
    private static final Pattern PROPERTY_REFERENCE_PATTERN = Pattern.compile("\\$\\{([^\\$\\{\\}])+\\}");

    private StringResolver() {
    }

    static String resolveString(final String source, final Map<String, String> vars) {
        String resolved = null;
        if (source != null) {
            StringBuilder builder = new StringBuilder();

            Matcher matcher = PROPERTY_REFERENCE_PATTERN.matcher(source);
            int i = 0;
            while (matcher.find()) {
                builder.append(source, i, matcher.start());
                // For ${host}/logs with host=srv the key is host and the result is srv/logs.
                String key = source.substring(matcher.start() + 2, matcher.end() - 1); // remove ${ and }
                String value = vars.get(key);
                if (value != null) {
                    builder.append(value);
                }
                else {
                    builder.append(matcher.group());
                }
                i = matcher.end();
            }
            // Copies the text after the last reference, or the whole source when there was none.
            if (i < source.length()) {
                builder.append(source, i, source.length());
            }

            resolved = builder.toString();
        }

        return resolved;
    }

}
