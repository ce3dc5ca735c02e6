package com.google.firebase.encoders.json;

import com.google.firebase.encoders.a_2;
import com.google.firebase.encoders.f_2;
import com.google.firebase.encoders.g_2;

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

public final class d_2 implements x0.b_2<d_2> {
    private static final b_2 h = new b_2();
    private static final com.google.firebase.encoders.d_2<Object> e = (obj, context) -> l(obj, context);
    private static final f_2<Boolean> g = (bool, context) -> n(bool, context);
    private static final f_2<String> f = (str, context) -> m(str, context);
    private com.google.firebase.encoders.d_2<Object> c = e;
    private boolean d = false;
    private final Map<Class<?>, com.google.firebase.encoders.d_2<?>> a = new HashMap();
    private final Map<Class<?>, f_2<?>> b = new HashMap();

    private static final class b_2 implements f_2<Date> {
        private static final DateFormat a;

        static {
            a = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            a.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void a(Date obj, g_2 context) throws IOException {
            context.d(a.format(obj));
        }
    }

    public d_2() {
        p(String.class, f);
        p(Boolean.class, g);
        p(Date.class, h);
    }

    private static void l(Object obj, com.google.firebase.encoders.e_2 context) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Couldn't find encoder for type ");
        sb.append(obj.getClass().getCanonicalName());
        throw new com.google.firebase.encoders.b_2(sb.toString());
    }

    private static void m(String str, g_2 context) throws IOException {
        context.d(str);
    }

    private static void n(Boolean bool, g_2 context) throws IOException {
        context.e(bool);
    }

    public a_2 i() {
        a_2 encoder = new a_2() {
            @Override
            public void a(Object obj, Writer writer) throws IOException {
                e_2 context = new e_2(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
                context.i(obj, false);
                context.r();
            }

            @Override
            public String b(Object obj) {
                StringWriter stringWriter = new StringWriter();
                try {
                    a(obj, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }
        };
        return encoder;
    }

    public d_2 j(x0.a_2 configurer) {
        configurer.a(this);
        return this;
    }

    public d_2 k(boolean enabled) {
        this.d = enabled;
        return this;
    }

    @Override
    public <T> d_2 a(Class<T> cls, com.google.firebase.encoders.d_2<? super T> encoder) {
        this.a.put(cls, encoder);
        this.b.remove(cls);
        return this;
    }

    public <T> d_2 p(Class<T> cls, f_2<? super T> encoder) {
        this.b.put(cls, encoder);
        this.a.remove(cls);
        return this;
    }
}
