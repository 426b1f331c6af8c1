// Stand-in for the Google Fit data class (play-services-fitness, not served): names the stream
// that a read request aggregates. The stand-in History API holds one step stream, so the names
// given here select nothing.
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private DataSource() {
    }

    public static final class Builder {

        public Builder setDataType(DataType dataType) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public Builder setStreamName(String streamName) {
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            return this;
        }

        public DataSource build() {
            return new DataSource();
        }
    }
}
