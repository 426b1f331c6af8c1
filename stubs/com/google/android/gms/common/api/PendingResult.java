// Stand-in for the Google Play services client class (play-services-base): a result that the
// stand-in services have already worked out, handed back by await.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * This stub ignores the timeout, while the real await blocks for up to that long.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
