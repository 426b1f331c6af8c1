/*
 * Adds no behaviour to ProgressBar; the two-argument constructor is the one layout inflation
 * calls.
 */
package com.ixvano.android.dpointsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The SDK's loading indicator: a spinning progress bar that LoadingActivity shows and hides.
 */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
