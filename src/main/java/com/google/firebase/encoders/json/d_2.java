/*
 * Builds a data encoder from per-class encoder registrations, starting with encoders for String,
 * Boolean and Date. Each class maps either to an ObjectEncoder or to a ValueEncoder, never both,
 * and a later registration for the same class replaces the earlier one. build() returns an encoder
 * that creates a JsonValueObjectEncoderContext for every call. That context receives the two maps,
 * the fallback encoder and the null-value flag, and the root object is written through it.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class d_2 implements EncoderConfig<d_2> {
    private static final TimestampEncoder TIMESTAMP_ENCODER = new TimestampEncoder();
    /**
     * Used for any type without a registration; it fails the whole encode with an
     * EncodingException that carries the object's canonical class name.
     */
    private static final ObjectEncoder<Object> DEFAULT_FALLBACK_ENCODER = (obj, context) -> noEncoderFound(obj, context);
    private static final ValueEncoder<Boolean> BOOLEAN_ENCODER = (bool, context) -> encodeBoolean(bool, context);
    private static final ValueEncoder<String> STRING_ENCODER = (str, context) -> encodeString(str, context);
    private ObjectEncoder<Object> fallbackEncoder = DEFAULT_FALLBACK_ENCODER;
    private boolean ignoreNullValues = false;
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();

    private static final class TimestampEncoder implements ValueEncoder<Date> {
        private static final DateFormat DATE_FORMAT;

        static {
            // The pattern gives millisecond precision, and its trailing Z is a quoted literal. The
            // formatter is pinned to UTC and Locale.US, so a Date at epoch 0 formats as
            // 1970-01-01T00:00:00.000Z whatever the device locale or zone.
            DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date obj, ValueEncoderContext context) throws IOException {
            context.add(DATE_FORMAT.format(obj));
        }
    }

    /**
     * The defaults go through the public register methods, so a caller may replace the String,
     * Boolean or Date handling by registering again for that class.
     */
    public d_2() {
        registerEncoder(String.class, STRING_ENCODER);
        registerEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerEncoder(Date.class, TIMESTAMP_ENCODER);
    }

    private static void noEncoderFound(Object obj, ObjectEncoderContext context) throws IOException {
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }

    private static void encodeString(String str, ValueEncoderContext context) throws IOException {
        context.add(str);
    }

    private static void encodeBoolean(Boolean bool, ValueEncoderContext context) throws IOException {
        context.add(bool);
    }

    public DataEncoder build() {
        return new DataEncoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                // The fields are read when encode runs, not when build() runs, so registrations or
                // ignoreNullValues changes made after build() still affect encoders already built.
                JsonValueObjectEncoderContext context = new JsonValueObjectEncoderContext(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
                // One root value is added, and the context is closed only after that add returns.
                context.add(obj, false);
                context.close();
            }

            @Override
            public String encode(Object obj) {
                // Output is buffered in memory and the buffer's contents are returned as the
                // string.
                StringWriter stringWriter = new StringWriter();
                try {
                    encode(obj, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }
        };
    }

    public d_2 configureWith(Configurator configurer) {
        configurer.configure(this);
        return this;
    }

    public d_2 ignoreNullValues(boolean enabled) {
        this.ignoreNullValues = enabled;
        return this;
    }

    @Override
    public <T> d_2 registerEncoder(Class<T> cls, ObjectEncoder<? super T> encoder) {
        this.objectEncoders.put(cls, encoder);
        // Removing the class from the other map keeps one kind of encoder per class, so the newer
        // registration always wins.
        this.valueEncoders.remove(cls);
        return this;
    }

    public <T> d_2 registerEncoder(Class<T> cls, ValueEncoder<? super T> encoder) {
        this.valueEncoders.put(cls, encoder);
        this.objectEncoders.remove(cls);
        return this;
    }
}
