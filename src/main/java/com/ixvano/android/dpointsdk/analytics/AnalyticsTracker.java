package com.ixvano.android.dpointsdk.analytics;

import com.ixvano.android.dpointsdk.log.AppLog;

/**
 * Stand-in for the SDK's screen analytics (no analytics service here): each event is written to
 * the log as category / action / label.
 */
public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void sendEvent(String category, String action, String label) {
        AppLog.info("AnalyticsTracker", category + " / " + action + " / " + label);
    }
}
