/*
 * Opens the store config's d-point index URL in WebViewFragment; the null-safe config lookup is
 * left to the base class.
 */
package com.ixvano.android.dpointsdk.fragment;

import com.ixvano.android.dpointsdk.datamodel.StoreData;

/**
 * The point information display setting: the d-point index page of the store config.
 */
public class PointInfoDisplayFragment extends WebViewFragment {
    public static PointInfoDisplayFragment newInstance() {
        return new PointInfoDisplayFragment();
    }

    @Override
    protected String getStartUrl() {
        return fromConfig(StoreData::getDpointIndexUrl);
    }
}
