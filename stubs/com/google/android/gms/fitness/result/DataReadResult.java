// Stand-in for the Google Fit result class (play-services-fitness, not served): the buckets of an
// aggregate read, or the plain data sets of a read without buckets.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

public final class DataReadResult {

    private final List<Bucket> buckets;
    private final List<DataSet> dataSets;

    public DataReadResult(List<Bucket> buckets, List<DataSet> dataSets) {
        this.buckets = buckets;
        this.dataSets = dataSets;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
