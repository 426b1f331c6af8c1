package com.ixvano.android.dpointsdk.activity.contract;

/**
 * What the point card fragment asks of the screen that holds it.
 */
public interface CardHost {
    /** The member still has to see the explanation. */
    void showExplainDialog();

    /** No point info to show: the screen fetches it. */
    void showError();

    /** Point info came. */
    void hideError();
}
