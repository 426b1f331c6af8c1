/*
 * Makes one HTTP call synchronously in fetch, which runs either on the AsyncTask thread through
 * doInBackground or directly on a caller's thread. It joins the meta-data base URL and the path,
 * and writes a POST body when getPostBody returns one. It then reads the answer from the input or
 * error stream, parses it as JSON, and takes the result code from the common part before calling
 * onResponse. Subclasses override getPostBody and onResponse, and read mHttpResultCode and
 * mApiResultCode afterwards.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.datamodel.Common;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One call of the point API: the endpoint path under the base URL of the application's
 * meta-data DPOINT_API_BASE_URL, a GET, or a POST of a JSON body. The answer is the envelope
 * {common:{result_code}, data:{...}}; its HTTP status and result code are kept.
 */
public class BaseTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "BaseTask";
    static final String META_API_BASE_URL = "DPOINT_API_BASE_URL";
    protected final Context mContext;
    private final String mPath;
    /**
     * -1 until a status is read, which tells an unreached server apart from an HTTP error.
     */
    protected int mHttpResultCode = -1;
    /**
     * Null until an answer with a common part is parsed; callers compare it with API_RESULT_OK.
     */
    protected ApiResultCode mApiResultCode;

    public BaseTask(Context context, String path) {
        mContext = context;
        mPath = path;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The body is dropped here; subclasses use it in onResponse.
        fetch();
        return null;
    }

    /** The JSON body to POST, or null for a GET. */
    protected String getPostBody() {
        return null;
    }

    /** Called on the task's thread with the answer's JSON. */
    protected void onResponse(JsonObject body) {
    }

    /**
     * Calls the endpoint on this thread.
     * @return the answer's JSON, or null when none could be read
     */
    JsonObject fetch() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getBaseUrl(mContext) + mPath).openConnection();
            final String post = getPostBody();
            if (post != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body must be written before getResponseCode, which sends the request.
                    out.write(post.getBytes(StandardCharsets.UTF_8));
                }
            }
            mHttpResultCode = connection.getResponseCode();
            // For 400 and above the body comes from the error stream, so an error answer's
            // envelope still gives a result code; a 404 with a JSON body sets both fields.
            final InputStream in = mHttpResultCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            // An empty answer parses to null, and onResponse is still called with that null.
            final JsonObject body = new Gson().fromJson(read(in), JsonObject.class);
            if (body != null && body.has("common")) {
                mApiResultCode = new Gson().fromJson(body.get("common"), Common.class).getConvertResultCode();
            }
            onResponse(body);
            return body;
        } catch (IOException | RuntimeException e) {
            AppLog.warn(TAG, "call failed: " + mPath + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String getErrorMessageId() {
        // With a result code this is the code's enum name. Without one it is "HTTP_" plus the
        // status, such as "HTTP_503", or "HTTP_-1" when no status was read.
        return mApiResultCode != null ? mApiResultCode.name() : "HTTP_" + mHttpResultCode;
    }

    public String getDialogId() {
        return mPath;
    }

    /**
     * The value is read on every call. The URL is the base and the path joined as they are, so the
     * base must end with its own slash. A missing meta-data value or package becomes an
     * IOException, which fetch catches.
     */
    static String getBaseUrl(Context context) throws IOException {
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final String url = info.metaData == null ? null : info.metaData.getString(META_API_BASE_URL);
            if (url == null) {
                throw new IOException("no " + META_API_BASE_URL);
            }
            return url;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; the try block closes
            // the stream.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
