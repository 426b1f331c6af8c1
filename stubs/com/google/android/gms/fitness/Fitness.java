// Stand-in for the Google Fit entry point (play-services-fitness, not served): the History API
// that the step counter reads, answered from the step data that HistoryApi holds.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
