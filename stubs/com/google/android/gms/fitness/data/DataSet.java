// Stand-in for the Google Fit data class (play-services-fitness, not served): the data points of
// one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {

    private final List<DataPoint> dataPoints = new ArrayList<>();

    public DataSet(DataType dataType) {
    }

    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
