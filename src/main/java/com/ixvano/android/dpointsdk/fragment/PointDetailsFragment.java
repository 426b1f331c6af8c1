/*
 * Opens the store config's point detail link in WebViewFragment, adding the details id as the
 * query parameter "id" when both exist.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.datamodel.StoreData;

/**
 * Balance details and usage: the store config's point detail link, with the details id as the
 * query parameter "id" when one is given.
 */
public class PointDetailsFragment extends WebViewFragment {
    private static final String ARG_DETAILS_ID = "details_id";

    public static PointDetailsFragment newInstance(String detailsId) {
        final PointDetailsFragment fragment = new PointDetailsFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_DETAILS_ID, detailsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getStartUrl() {
        final String link = fromConfig(StoreData::getPointDetailLink);
        final String id = requireArguments().getString(ARG_DETAILS_ID);
        // With no link the start URL is null; with no id the link is used unchanged. For example,
        // a link ending in /detail and id 12 give …/detail?id=12, with the id URL-encoded.
        return link == null || id == null ? link
                : Uri.parse(link).buildUpon().appendQueryParameter("id", id).build().toString();
    }
}
