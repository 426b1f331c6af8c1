/*
 * Names the file after the design's group id and id, in the folder that CardDesignInitializer
 * empties, and downloads it through FileDownloadTask.download. For example, group g1 and id 3 give
 * the file g1_3.
 */
package com.ixvano.android.dpointsdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvano.android.dpointsdk.datamodel.CardDesignPreferenceData;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Downloads one card design image into the app's files and sets its local path on the design.
 * The listener hears onFinished once, whether the download worked or not.
 */
public class GifDownloadTask extends AsyncTask<Void, Void, Void> {
    static final String DESIGN_DIR = "dpointsdk_card_design";

    public interface GifDownloadListener {
        void onFinished();
    }

    private final Context context;
    private final CardDesignPreferenceData cardDesignData;
    /**
     * Read on the background thread when the download ends, so it must be set before the task
     * runs.
     */
    private GifDownloadListener listener;

    public GifDownloadTask(Context context, CardDesignPreferenceData cardDesignData) {
        this.context = context;
        this.cardDesignData = cardDesignData;
    }

    public CardDesignPreferenceData getCardDesignData() {
        return cardDesignData;
    }

    public void setListener(GifDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            final File file = new File(new File(context.getFilesDir(), DESIGN_DIR),
                    cardDesignData.getGroupId() + "_" + cardDesignData.getId());
            if (FileDownloadTask.download(cardDesignData.getUrl(), file) == HttpURLConnection.HTTP_OK) {
                // Only a 200 sets the path; on failure the design keeps whatever path it had
                // before.
                cardDesignData.setFilePath(file.getPath());
            }
        } finally {
            if (listener != null) {
                // Runs on the task's background thread, even when building the file name or the
                // download throws.
                listener.onFinished();
            }
        }
        return null;
    }
}
