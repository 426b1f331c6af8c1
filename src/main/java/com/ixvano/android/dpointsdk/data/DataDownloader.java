/*
 * Reads the member's local config once on the caller's thread, then queues a job on a shared
 * background thread that fetches each valid banner's image, one after another, into a file named
 * by its banner id.
 */
package com.ixvano.android.dpointsdk.data;

import android.content.Context;

import com.ixvano.android.dpointsdk.datamodel.BaseStoreBannerData;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.task.FileDownloadTask;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Downloads, in the background, the images of the valid banners of the stored local config into
 * the app's files (one file per banner id).
 */
public class DataDownloader {
    /**
     * The executor is static and single-threaded, so downloads queued by all instances run one at
     * a time, in the order they were queued.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final MemberInfo memberInfo;
    private final Context context;

    public DataDownloader(MemberInfo memberInfo, Context context) {
        this.memberInfo = memberInfo;
        // Only the application context is kept, so a queued job holds no reference to the caller's
        // screen.
        this.context = context.getApplicationContext();
    }

    public void execute() {
        final StoreData config = memberInfo.getLocalConfig();
        if (config == null || config.getBannerList() == null) {
            return;
        }
        final File dir = new File(context.getFilesDir(), "dpointsdk_banner");
        EXECUTOR.execute(() -> {
            for (BaseStoreBannerData banner : config.getBannerList()) {
                if (banner.isValid() && banner.getImageUrl() != null) {
                    FileDownloadTask.download(banner.getImageUrl(), new File(dir, banner.getBannerId()));
                }
            }
        });
    }
}
