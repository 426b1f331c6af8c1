/*
 * Wraps a boolean flag as a mode. fromValue needs no search: true always maps to LOGIN and false
 * to CHECK, so it round-trips with getValue.
 */
package com.ixvano.android.dpointsdk.type;

/**
 * How the login check starts: with the stored one-time token (CHECK), or with a new one (LOGIN).
 */
public enum RequestMode {
    CHECK(false),
    LOGIN(true);

    private final boolean value;

    RequestMode(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public static RequestMode getDefault() {
        return CHECK;
    }

    public static RequestMode fromValue(boolean value) {
        return value ? LOGIN : CHECK;
    }
}
