package com.google.firebase.encoders.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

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

public final class d_2 implements com.google.firebase.encoders.config.EncoderConfig<d_2> {
    private static final b_2 h = new b_2();
    private static final com.google.firebase.encoders.ObjectEncoder<Object> e = (obj, context) -> l(obj, context);
    private static final ValueEncoder<Boolean> g = (bool, context) -> n(bool, context);
    private static final ValueEncoder<String> f = (str, context) -> m(str, context);
    private com.google.firebase.encoders.ObjectEncoder<Object> c = e;
    private boolean d = false;
    private final Map<Class<?>, com.google.firebase.encoders.ObjectEncoder<?>> a = new HashMap();
    private final Map<Class<?>, ValueEncoder<?>> b = new HashMap();

    private static final class b_2 implements ValueEncoder<Date> {
        private static final DateFormat a;

        static {
            a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            a.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date obj, ValueEncoderContext context) throws IOException {
            context.add(a.format(obj));
        }
    }

    public d_2() {
        registerEncoder(String.class, f);
        registerEncoder(Boolean.class, g);
        registerEncoder(Date.class, h);
    }

    private static void l(Object obj, com.google.firebase.encoders.ObjectEncoderContext context) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Couldn't find encoder for type ");
        sb.append(obj.getClass().getCanonicalName());
        throw new com.google.firebase.encoders.EncodingException(sb.toString());
    }

    private static void m(String str, ValueEncoderContext context) throws IOException {
        context.add(str);
    }

    private static void n(Boolean bool, ValueEncoderContext context) throws IOException {
        context.add(bool);
    }

    public DataEncoder i() {
        DataEncoder encoder = new DataEncoder() {
            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                JsonValueObjectEncoderContext context = new JsonValueObjectEncoderContext(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
                context.add(obj, false);
                context.close();
            }

            @Override
            public String encode(Object obj) {
                StringWriter stringWriter = new StringWriter();
                try {
                    encode(obj, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }
        };
        return encoder;
    }

    public d_2 j(com.google.firebase.encoders.config.Configurator configurer) {
        configurer.configure(this);
        return this;
    }

    public d_2 k(boolean enabled) {
        this.d = enabled;
        return this;
    }

    @Override
    public <T> d_2 registerEncoder(Class<T> cls, com.google.firebase.encoders.ObjectEncoder<? super T> encoder) {
        this.a.put(cls, encoder);
        this.b.remove(cls);
        return this;
    }

    public <T> d_2 registerEncoder(Class<T> cls, ValueEncoder<? super T> encoder) {
        this.b.put(cls, encoder);
        this.a.remove(cls);
        return this;
    }
}
