/*
 * Keeps both values in static fields in process memory, lost when the process ends; nothing here
 * is written to storage. Both fields are volatile, so a value saved on a worker thread is seen by
 * the main thread. Each starts as null, and resetUpdateType sets the type back to null.
 */
package com.ixvano.android.dpointsdk.store;

import com.ixvano.android.dpointsdk.constant.PointUpdateType;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.PointInfoUnit;

/**
 * Holds, for the running process, the last downloaded point info and the last update type.
 */
public final class PointInfoStore {
    private static volatile PointUpdateType updateType;
    private static volatile PointInfoUnit pointInfo;

    private PointInfoStore() {
    }

    public static void saveUpdateType(PointUpdateType type) {
        updateType = type;
    }

    public static void resetUpdateType() {
        updateType = null;
    }

    public static PointUpdateType getUpdateType() {
        return updateType;
    }

    public static void savePointInfo(PointInfoUnit info) {
        pointInfo = info;
    }

    public static PointInfoUnit getPointInfo() {
        return pointInfo;
    }
}
