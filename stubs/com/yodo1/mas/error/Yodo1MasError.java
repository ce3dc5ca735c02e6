/* Stand-in for the Yodo1 MAS ad SDK's error (not served): see com.yodo1.mas.Yodo1Mas. */
package com.yodo1.mas.error;

public class Yodo1MasError {
    private final String message;

    public Yodo1MasError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
