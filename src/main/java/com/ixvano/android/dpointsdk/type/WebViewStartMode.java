/*
 * Maps integer codes 0 to 3 onto the starting page of the settings screen. fromValue searches
 * values() for the matching code, so 2 yields WEB_VIEW_START_MODE_POINT_DISPLAY_SETTING, and any
 * code outside that range falls back to WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL, the same
 * constant as code 0.
 */
package com.ixvano.android.dpointsdk.type;

/**
 * The page the settings WebView screen starts with.
 */
public enum WebViewStartMode {
    WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL(0),
    WEB_VIEW_START_MODE_CARD_REGISTER_GUIDE(1),
    WEB_VIEW_START_MODE_POINT_DISPLAY_SETTING(2),
    WEB_VIEW_START_MODE_POINT_DETAILS(3);

    private final int value;

    WebViewStartMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static WebViewStartMode getDefault() {
        return WEB_VIEW_START_MODE_CARD_REGISTER_NORMAL;
    }

    /** @return the mode for the value; an unknown value gives the default */
    public static WebViewStartMode fromValue(int value) {
        for (WebViewStartMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return getDefault();
    }
}
