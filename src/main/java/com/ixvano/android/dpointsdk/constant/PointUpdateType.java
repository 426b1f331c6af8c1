/*
 * Outcomes of a point refresh, each with a fixed int code for the broadcast. getLatest holds no
 * state of its own; it asks PointInfoStore for the last saved type, so it returns null after a
 * reset.
 */
package com.ixvano.android.dpointsdk.constant;

import com.ixvano.android.dpointsdk.store.PointInfoStore;

/**
 * The outcome of a point refresh, sent as the int of the pointInfoUpdate broadcast.
 */
public enum PointUpdateType {
    UPDATE_SUCCESS(0),
    FAILED_AT_AUTH(1),
    CLUB_NUMBER_CHANGED(2),
    CARD_NUMBER_CHANGED(3),
    CHANGED_TO_REGISTERED(4),
    CHANGED_TO_NO_MEMBER(5),
    CHANGED_TO_BUSINESS(6);

    private final int code;

    PointUpdateType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** @return the type last saved in PointInfoStore, or null after a reset */
    public static PointUpdateType getLatest() {
        return PointInfoStore.getUpdateType();
    }
}
