/*
 * Two download paths share the copy helper. As a task, doInBackground opens the connection and
 * hands it to onConnected, which subclasses may override; if connecting fails it calls onResult
 * with -1 instead. The connection is closed after onConnected returns. GifDownloadTask uses the
 * static download to write any URL into a given file and get back its status.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a store config file (JSON, StoreData) into the download folder and parses it.
 * Exactly one callback fires per run, on the task's thread: onConnected when the server was
 * reached (httpStatus and, for a 200 with valid JSON, storeData are set), else onResult(-1).
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "FileDownloadTask";
    public static final String DOWNLOAD_DIR = "dpointsdk_download";
    private final Context context;
    private final String url;
    /**
     * -1 until a status is read, and also when the server could not be reached.
     */
    protected int httpStatus = -1;
    protected StoreData storeData;

    public FileDownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
        } catch (IOException | ClassCastException e) {
            AppLog.warn(TAG, "no connection: " + url + " " + e);
            onResult(-1);
            return null;
        }
        try {
            onConnected(connection);
        } finally {
            // Runs even when onConnected throws, so the connection is released in every case.
            connection.disconnect();
        }
        return null;
    }

    /** The server could not be reached. */
    protected void onResult(int responseCode) {
        httpStatus = responseCode;
    }

    /** Reads the status and, for a 200, stores the body in the download folder and parses it. */
    protected void onConnected(HttpURLConnection connection) {
        try {
            httpStatus = connection.getResponseCode();
            if (httpStatus != HttpURLConnection.HTTP_OK) {
                // A non-200 status leaves storeData as it was, which is null for a fresh task.
                return;
            }
            final File dir = new File(context.getCacheDir(), DOWNLOAD_DIR);
            dir.mkdirs();
            // createTempFile gives each download its own name, so two tasks never write the same
            // file. The body is copied to disk first and then parsed from the file.
            final File file = File.createTempFile("config", ".json", dir);
            try (InputStream in = connection.getInputStream()) {
                copy(in, file);
            }
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                storeData = new Gson().fromJson(reader, StoreData.class);
            }
        } catch (IOException | RuntimeException e) {
            AppLog.warn(TAG, "download failed: " + url + " " + e);
            // A read or parse error leaves httpStatus at the status already read, so a 200 with
            // bad JSON ends with httpStatus 200 and storeData null.
            storeData = null;
        }
    }

    /**
     * Downloads a URL into a file.
     * @return the HTTP status, -1 when the server could not be reached or the file not written
     */
    public static int download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only a 200 writes the file; any other status, such as 404, is returned with the file
            // untouched.
            final int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    copy(in, file);
                }
            }
            return status;
        } catch (IOException | RuntimeException e) {
            AppLog.warn(TAG, "download failed: " + url + " " + e);
            // -1 is also returned when the status was 200 but writing the file failed.
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        // FileOutputStream replaces any earlier content of the file.
        try (OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
