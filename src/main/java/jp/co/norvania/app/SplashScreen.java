/*
 * Builds its layout in code rather than from XML: a 1 by 1 pixel WebView set invisible, and a
 * horizontal progress bar pinned to the bottom. Both views are handed to the shared AppInitializer
 * singleton before Popinfo.start runs, so the initializer already holds them when the chain
 * begins. checkPopinfoTimeout is called right after Popinfo.start.
 */
package jp.co.norvania.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * The launcher: the start screen that the startup chain (AppInitializer) runs on. It hands the
 * chain its progress bar and the hidden WebView that reads the login state, then starts Popinfo,
 * whose opt-in end (reported again on every start once answered) starts the chain. The segment
 * screen's result (request 666) starts the chain again.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.setVisibility(View.INVISIBLE);
        root.addView(webView, new FrameLayout.LayoutParams(1, 1));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        AppInitializer initializer = AppInitializer.getInstance();
        initializer.setProgressBar(progressBar);
        initializer.setWebView(webView);

        Popinfo.start(this);
        initializer.checkPopinfoTimeout(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored and the result code is not checked, so the chain
        // restarts whatever the segment screen returned.
        if (requestCode == 666) {
            AppInitializer.getInstance().startInitialization(this);
        }
    }
}
