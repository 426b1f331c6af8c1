// Stand-in for the dpoint SDK's analytics tracker (no analytics service here): each event is
// written to the log as category / action / label.
package com.ixvano.android.dpointsdk.analytics;

import com.ixvano.android.dpointsdk.log.AppLog;

public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void sendEvent(String category, String action, String label) {
        AppLog.info("AnalyticsTracker", category + " / " + action + " / " + label);
    }
}
