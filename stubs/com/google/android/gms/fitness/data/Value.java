// Stand-in for the Google Fit data class (play-services-fitness, not served): one field's value.
package com.google.android.gms.fitness.data;

public final class Value {

    private final int value;

    public Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
