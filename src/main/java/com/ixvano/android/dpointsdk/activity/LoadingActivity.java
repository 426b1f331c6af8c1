/*
 * Adds a loading indicator that subclasses assign to loadingView, and an active flag that is true
 * only between onResume and onPause. Show and hide do nothing while loadingView is null, and
 * hiding uses GONE, so the indicator takes no layout space.
 */
package com.ixvano.android.dpointsdk.activity;

import android.view.View;

import com.ixvano.android.dpointsdk.view.LoadingView;

/**
 * A screen with a loading indicator; active while resumed.
 */
public abstract class LoadingActivity extends BaseActivity {
    protected LoadingView loadingView;
    protected boolean active;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
