package com.ixvano.android.dpointsdk.activity.callback;

/**
 * What the settings WebView fragments tell their screen.
 */
public interface WebViewCallback {
    /** The page's title. */
    void setToolbarTitle(String title);

    /** The card registration procedure completed. */
    void onCardRegistered();

    /** The page handed off to the browser: closing needs no confirmation. */
    void onCloseRequested();
}
