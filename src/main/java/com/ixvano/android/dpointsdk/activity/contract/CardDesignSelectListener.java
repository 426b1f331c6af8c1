/*
 * Callbacks from card design fragments to their screen: a design set on or off, an error text, a
 * member change, and a resumed check.
 */
package com.ixvano.android.dpointsdk.activity.contract;

/**
 * What the card design fragments tell the card design screen.
 */
public interface CardDesignSelectListener {
    void onCardDesignEnabled();

    void onCardDesignDisabled();

    /** @return true while the screen can take the callbacks */
    boolean isCardDesignResumed();

    void onErrorMessage(String errorMessage);

    /** Another member is logged in now. */
    void onUserChanged(String userId);
}
