/*
 * Checks under Robolectric some library classes: Crashlytics' KeysMap limits on custom keys, a
 * JSON DataEncoder from d_2 with one registered object encoder, ironSource's TokenDataCollector
 * over system properties including the "md" section, and ValidationUtils.validateNotNull with its
 * error log. Log lines are read back through ShadowLog.
 */
package com.sydezo.business.library;

import static org.junit.Assert.*;

import android.util.Log;

import com.google.firebase.crashlytics.internal.common.KeysMap;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.json.d_2;
import com.ironsource.environment.token.TokenDataCollector;
import com.ironsource.mediationsdk.validation.ValidationUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private static boolean logged(String tag, int level, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.type == level && l.msg.contains(text));
    }

    @Test
    public void customKeysAreCappedTrimmedAndCut() {
        // At most 2 keys, with values cut to 5 characters. " hello world " is trimmed and cut to
        // "hello", a null value becomes "", and " a " becomes "a". A new key "c" is dropped with
        // one warning, replacing "a" is allowed, and a null key throws.
        KeysMap keys = new KeysMap(2, 5);
        Map<String, String> first = new HashMap<>();
        first.put(" a ", "  hello world ");
        first.put("b", null);
        keys.setKeys(first);
        assertEquals(Map.of("a", "hello", "b", ""), keys.getKeys());

        keys.setKeys(Collections.singletonMap("c", "x"));
        keys.setKeys(Collections.singletonMap("a", "new"));
        assertEquals(Map.of("a", "new", "b", ""), keys.getKeys());
        assertTrue(logged("FirebaseCrashlytics", Log.WARN, "Ignored 1 entries when adding custom keys. Maximum allowable: 2"));
        assertThrows(IllegalArgumentException.class, () -> keys.setKeys(Collections.singletonMap(null, "x")));
    }

    static class Book {
        final String title = "Sales";
        final Date published = new Date(0);
    }

    @Test
    public void theJsonEncoderUsesTheRegisteredEncoders() {
        DataEncoder encoder = new d_2().registerEncoder(Book.class, (ObjectEncoder<Book>)
                (book, context) -> context.add("title", book.title).add("published", book.published).add("new", Boolean.TRUE)).build();
        // The Date comes out as ISO-8601 UTC with milliseconds, and the fields keep the order they
        // were added in. A type with no registered encoder throws EncodingException.
        assertEquals("{\"title\":\"Sales\",\"published\":\"1970-01-01T00:00:00.000Z\",\"new\":true}", encoder.encode(new Book()));
        assertThrows(EncodingException.class, () -> encoder.encode(new Object()));
    }

    @Test
    public void tokenDataHasTheDevicesDataAndTheProcessedMetaData() throws Exception {
        // The "md" key " Is_Child_Directed " must come back trimmed and lower-cased, with its
        // boolean as the text "true". Once the property is cleared, no "md" entry is made.
        System.setProperty("md", "{\" Is_Child_Directed \": true}");
        JSONObject data = new TokenDataCollector().collectTokenData();
        assertEquals("{\"is_child_directed\":\"true\"}", data.getJSONObject("md").toString());
        assertEquals(System.getProperty("os.arch"), data.getString("os.arch"));

        System.clearProperty("md");
        assertFalse(new TokenDataCollector().collectTokenData().has("md"));
    }

    @Test
    public void validateNotNullLogsAndRefusesNull() {
        assertTrue(ValidationUtils.validateNotNull("x", "value is missing"));
        assertFalse(logged("IronSource API", Log.ERROR, "value is missing"));
        assertFalse(ValidationUtils.validateNotNull(null, "value is missing"));
        assertTrue(logged("IronSource API", Log.ERROR, "value is missing"));
    }
}
