/*
 * Runs the download off the main thread and records the result only when it succeeds.
 * doInBackground simply delegates to downloadInBackground, which always targets the same file name
 * in the app's files directory. A status from FileDownloadTask.download other than HTTP 200,
 * redirects included, leaves the saved store resource entry untouched, and the task always returns
 * null.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.StoreResourceData;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Downloads the store's multilingual resource (the wording JSON) into the app's files and saves
 * its path and last-modified date.
 */
public class ResourceDownloadTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final StoreResourceData resourceData;

    public ResourceDownloadTask(Context context, StoreResourceData resourceData) {
        this.context = context;
        this.resourceData = resourceData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return downloadInBackground(params);
    }

    protected Void downloadInBackground(Void... params) {
        final File file = new File(context.getFilesDir(), "dpointsdk_resource.json");
        if (FileDownloadTask.download(resourceData.getStoreResourceUrl(), file) == HttpURLConnection.HTTP_OK) {
            new MemberInfo(context).saveStoreResource(file.getPath(), resourceData.getLastModifiedDate());
        }
        return null;
    }
}
