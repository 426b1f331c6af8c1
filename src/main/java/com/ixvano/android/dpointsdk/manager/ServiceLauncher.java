/*
 * Builds an explicit Intent for PointInfoDownloadService and leaves starting it to the caller, so
 * the class holds no state.
 */
package com.ixvano.android.dpointsdk.manager;

import android.content.Context;
import android.content.Intent;

import com.ixvano.android.dpointsdk.service.PointInfoDownloadService;

/**
 * Builds the start Intent of the point refresh service.
 */
public class ServiceLauncher {
    public Intent createIntent(Context context) {
        return new Intent(context, PointInfoDownloadService.class);
    }
}
