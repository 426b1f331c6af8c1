// Stand-in for the Google Fit History API (play-services-fitness, not served; the Fit service is
// a host program these machines lack). It holds step readings put in with putSteps (by a test or
// the start) and answers readData from them: one bucket per bucket length from the request's
// start, each with a data set of the aggregate type whose one point sums the steps read in that
// bucket (no point when there were none).
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HistoryApi {

    private final List<long[]> readings = new ArrayList<>();

    HistoryApi() {
    }

    /** Records that the given number of steps was counted at the given time. */
    public synchronized void putSteps(long timeMillis, int steps) {
        readings.add(new long[] {timeMillis, steps});
    }

    public synchronized PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long length = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (length <= 0) {
            length = end - start + 1;
        }
        DataType type = request.getAggregateType();
        List<Bucket> buckets = new ArrayList<>();
        for (long from = start; from <= end; from += length) {
            long to = Math.min(from + length - 1, end);
            long steps = 0;
            boolean any = false;
            for (long[] reading : readings) {
                if (reading[0] >= from && reading[0] <= to) {
                    steps += reading[1];
                    any = true;
                }
            }
            DataSet dataSet = new DataSet(type);
            if (any) {
                dataSet.add(new DataPoint(type, Field.FIELD_STEPS, (int) steps));
            }
            List<DataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            buckets.add(new Bucket(dataSets));
        }
        return new PendingResult<>(new DataReadResult(buckets, new ArrayList<>()));
    }
}
