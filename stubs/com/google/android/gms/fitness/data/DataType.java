// Stand-in for the Google Fit data class (play-services-fitness, not served): the step-count
// types that the step counter reads, with their fields.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", Field.FIELD_STEPS);

    private final List<Field> fields;

    private DataType(String name, Field field) {
        this.fields = Collections.singletonList(field);
    }

    public List<Field> getFields() {
        return fields;
    }
}
