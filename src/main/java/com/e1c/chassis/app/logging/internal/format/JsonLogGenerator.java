/*
 * Builds a single JSON object as text with Jackson. generate opens the object, hands a narrow
 * writer to the caller's callback, closes the object and appends a line separator. The writer
 * wraps each JsonGenerator call so that an IOException surfaces as UncheckedIOException, which a
 * Consumer callback is allowed to throw.
 */
package com.e1c.chassis.app.logging.internal.format;

import com.e1c.annotations.Nonnull;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

final class JsonLogGenerator {

    /**
     * Field-writing operations given to the generate callback; they add fields to the object that
     * generate has opened and will close.
     */
    interface IJsonObjectWriter {
        void writeStringField(String name, String value);

        void writeStringFieldIfNonnull(String name, String value);

        void writeNumberField(String name, int value);

        void writeNumberField(String name, long value);

        void writeMap(String mapName, String[] kv);
    }

    private static final class JsonObjectWriter implements IJsonObjectWriter {
        private final JsonGenerator g;

        private JsonObjectWriter(JsonGenerator g) {
            this.g = g;
        }

        @Override
        public void writeStringField(String name, String value) {
            try {
                g.writeStringField(name, value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void writeStringFieldIfNonnull(String field, String value) {
            if (value != null) {
                try {
                    g.writeStringField(field, value);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }

        @Override
        public void writeNumberField(String name, int value) {
            try {
                g.writeNumberField(name, value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void writeNumberField(String name, long value) {
            try {
                g.writeNumberField(name, value);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void writeMap(String mapName, String[] kv) {
            // A null or empty array writes nothing, not even an empty object.
            if (kv == null || kv.length == 0) {
                return;
            }

            try {
                g.writeObjectFieldStart(mapName);

                // kv alternates keys and values, and with an odd length the last key gets a JSON
                // null: the array a, 1, b gives {"a":"1","b":null}.
                int max = kv.length % 2 == 0 ? kv.length : kv.length - 1;
                for (int i = 0; i < max - 1; i += 2) {
                    g.writeStringField(kv[i], kv[i + 1]);
                }
                if (max + 1 == kv.length) {
                    g.writeNullField(kv[max]);
                }

                g.writeEndObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    static String generate(Consumer<IJsonObjectWriter> task) {
        FastStringWriter writer = new FastStringWriter(128);
        // try-with-resources closes the generator, which flushes its pending output into writer
        // before the line separator is written after it.
        try (JsonGenerator g = JsonFactoryHolder.getJsonFactory().createGenerator(writer)) {
            g.writeStartObject();

            task.accept(new JsonObjectWriter(g));

            g.writeEndObject();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }

        // The line separator sits outside the JSON object, so each call yields one complete line.
        writer.write(System.lineSeparator());

        return writer.toString();
    }

    /**
     * Holder class that gives one JsonFactory to every generate call, created when the holder is
     * first used.
     */
    private static final class JsonFactoryHolder {

        static final JsonFactory JSON_FACTORY = new JsonFactory();

        static @Nonnull
        JsonFactory getJsonFactory() {
            return JSON_FACTORY;
        }
    }

    private JsonLogGenerator() {
    }
}
