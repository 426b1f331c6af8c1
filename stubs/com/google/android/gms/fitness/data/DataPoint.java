// Stand-in for the Google Fit data class (play-services-fitness, not served): one reading of a
// data type, a value per field.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public final class DataPoint {

    private final DataType dataType;
    private final Map<String, Value> values = new HashMap<>();

    public DataPoint(DataType dataType, Field field, int value) {
        this.dataType = dataType;
        values.put(field.getName(), new Value(value));
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        return values.get(field.getName());
    }
}
