/*
 * Empties the folder where GifDownloadTask saves card design images and saves an empty design
 * list. This way no stored design is left pointing at a removed file.
 */
package com.ixvano.android.dpointsdk.init;

import android.content.Context;

import com.ixvano.android.dpointsdk.data.MemberInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Gives the card designs a clean start: no stored design and no image file left from before.
 */
public class CardDesignInitializer {
    private final Context context;
    private final MemberInfo memberInfo;

    public CardDesignInitializer(Context context, MemberInfo memberInfo) {
        this.context = context;
        this.memberInfo = memberInfo;
    }

    public void initialize() {
        // listFiles gives null when the folder doesn't exist yet, such as before any download;
        // nothing is deleted then.
        final File[] files = new File(context.getFilesDir(), "dpointsdk_card_design").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        memberInfo.saveCardDesigns(context, new ArrayList<>());
    }
}
