/*
 * Stand-in for ironSource's TokenKeyList (the ironSource SDK is not served by any registry): the
 * keys of the device data that go into a token, "md" being the meta data section.
 */
package com.ironsource.environment.token;

import java.util.Arrays;
import java.util.List;

public class TokenKeyList {
    private final List<String> keys = Arrays.asList(
            "os.name", "os.version", "os.arch", "java.vm.version", "user.language", "http.agent", "md");

    public List<String> getKeys() {
        return keys;
    }
}
