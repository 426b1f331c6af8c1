/*
 * Reads the total step count for one calendar day from the Fitness history API and passes it to a
 * callback. fetchSteps builds a client for the history API and connects it. Once connected, a
 * background read asks for estimated step deltas aggregated into one-day buckets and sums the
 * "steps" field of every data point. That client is then disconnected and the sum is reported on
 * the main thread. A connection failure shows the user an error dialog or a resolution screen,
 * which requires the context to be an Activity.
 */
package jp.co.norvania.app.web;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FitnessStepCounter {

    private static final String TAG = "FitnessStepCounter";
    private Context context;
    /**
     * The most recently built client; readStepsAsync copies it once the connection succeeds.
     */
    private GoogleApiClient client;

    public FitnessStepCounter(Context context) {
        this.context = context;
    }

    /**
     * Each call builds and connects a new client and overwrites the field; the client is
     * disconnected once its read has counted the steps. date is "yyyy-MM-dd".
     * The callback runs only after a successful connection, so on connection failure it is never
     * called.
     */
    public void fetchSteps(final String date, final StepCountCallback callback) {
        this.client = buildClient(new ConnectionListener() {
            @Override
            public void onClientConnected() {
                Log.v(TAG, "onConnected");
                readStepsAsync(date, callback);
            }

            @Override
            public void onClientConnectionFailed(ConnectionResult result) {
                Log.v(TAG, "onConnectionFailed = " + result.toString());
            }
        });
        client.connect();
    }

    private GoogleApiClient buildClient(final ConnectionListener listener) {
        // Both connection callbacks are routed to the given ConnectionListener. Suspension is
        // ignored, so a suspended client leads to no read and no callback from here.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        listener.onClientConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // The listener hears of the failure first. The user is then offered the
                        // platform's error dialog, or the result's resolution screen when it
                        // carries one.
                        listener.onClientConnectionFailed(result);
                        if (!result.hasResolution()) {
                            // Casts the context to Activity, so a non-Activity context passed to
                            // the constructor throws a ClassCastException here on connection
                            // failure.
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                                    (Activity) context, 0).show();
                            return;
                        }
                        try {
                            // The Activity receives the outcome in onActivityResult with request
                            // code 11927; this class does not reconnect by itself.
                            result.startResolutionForResult((Activity) context, 11927);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });

        return builder.build();
    }

    private void readStepsAsync(final String date, final StepCountCallback callback) {
        // The client that connected for this read; a later call may overwrite the field meanwhile.
        final GoogleApiClient reading = client;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int total = 0;
                DataReadRequest request = buildReadRequest(date);
                // await blocks this worker thread for at most 30 seconds, which is why the read
                // sits in doInBackground and not on the main thread.
                DataReadResult result = Fitness.HistoryApi.readData(reading, request).await(30, TimeUnit.SECONDS);
                // Aggregated, time-bucketed reads return their data in buckets, while plain reads
                // return it in getDataSets, so both are checked. If neither holds data, 0 is
                // returned. The steps of every bucket and data set are added up.
                if (result.getBuckets().size() > 0) {
                    for (Bucket bucket : result.getBuckets()) {
                        for (DataSet dataSet : bucket.getDataSets()) {
                            total += countSteps(dataSet);
                        }
                    }
                }

                if (result.getDataSets().size() > 0) {
                    for (DataSet dataSet : result.getDataSets()) {
                        total += countSteps(dataSet);
                    }
                }
                return total;
            }

            @Override
            protected void onPostExecute(Integer steps) {
                // Runs on the main thread. The read is over, so this call's client is released.
                reading.disconnect();
                // steps is the sum from doInBackground, and it is 0 when nothing was recorded for
                // the day.
                notifyCounted(steps);
            }

            protected void notifyCounted(Integer steps) {
                callback.onStepsCounted(steps);
            }
        }.execute();
    }

    private DataReadRequest buildReadRequest(String date) {
        // The range is computed in the device's default time zone, because both Calendar and
        // SimpleDateFormat use it here.
        Calendar calendar = Calendar.getInstance();
        Date today = parseDate(date);
        calendar.setTime(today);
        long startTime = calendar.getTimeInMillis();

        // Last millisecond of the given day
        calendar.setTime(today);
        // On a day without a clock change, a start at midnight gives an end 86,400,000 − 1 =
        // 86,399,999 ms later, so the whole day falls in the single one-day bucket.
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        long endTime = calendar.getTimeInMillis();

        // Asks for the derived stream of estimated steps that the gms package produces, rather
        // than any one raw sensor.
        DataSource estimatedStepSource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        // Aggregating into one-day buckets over exactly one day yields at most one bucket.
        DataReadRequest request = new DataReadRequest.Builder()
                .aggregate(estimatedStepSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
        return request;
    }

    private Date parseDate(String date) {
        // Falls back to the current moment when the text does not parse. A bad date therefore
        // reads from now until the end of the current day.
        Date result = new Date();
        // Parsing is lenient by default, so an out-of-range field such as month 13 rolls over into
        // the next year instead of failing.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            result = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private int countSteps(DataSet dataSet) {
        int total = 0;
        for (DataPoint dataPoint : dataSet.getDataPoints()) {
            for (Field field : dataPoint.getDataType().getFields()) {
                // Only fields named "steps" are summed, each read as an int; other fields of the
                // data type are skipped. For example, two points of 120 and 80 steps give 200.
                if (field.getName().equals("steps")) {
                    total += dataPoint.getValue(field).asInt();
                }
            }
        }
        return total;
    }

    public boolean isFitnessAppInstalled() {
        boolean result = false;
        // Scans every installed application and stops at the first package whose name matches
        // exactly; the result is false when none matches.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : packages) {
            if (info.packageName.equals("com.google.android.apps.fitness")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Implemented by callers; onStepsCounted receives the day's total on the main thread.
     */
    public interface StepCountCallback {
        public void onStepsCounted(int count);
    }

    /**
     * Internal bridge from the client's two connection callbacks to fetchSteps.
     */
    private interface ConnectionListener {
        public void onClientConnected();
        public void onClientConnectionFailed(ConnectionResult result);
    }
}
