/*
 * Adapts the card screen to CardHost: each call passes straight to the CardActivity given at
 * construction, so the explanation and error-fragment handling stay in that activity.
 */
package com.ixvano.android.dpointsdk.activity.contract;

import com.ixvano.android.dpointsdk.activity.CardActivity;

/**
 * CardHost on the card screen.
 */
public class CardHostPresenter implements CardHost {
    private final CardActivity activity;

    public CardHostPresenter(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showExplainDialog() {
        activity.showExplainDialog();
    }

    @Override
    public void showError() {
        activity.addErrorFragment();
    }

    @Override
    public void hideError() {
        activity.removeErrorFragment();
    }
}
