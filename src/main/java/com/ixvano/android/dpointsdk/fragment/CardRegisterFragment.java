/*
 * Shows card registration in WebViewFragment, starting at the store config's d-point index URL or
 * its terms-of-use URL, chosen by the normal flag. After each page load, every valid
 * procedure-complete condition whose target URL prefixes the page URL runs a script. The script
 * collects the text of the page's elements with the condition's tag, and the callback is told of
 * registration if any of those texts contains the condition's string. Links that the base class
 * reports as leaving make the fragment ask the callback to close.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.os.Bundle;

import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.datamodel.StoreProcedureData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * Card registration: the d-point index page (normal) or the terms of use (guide). A page under a
 * procedure-complete condition's URL whose elements of the condition's tag hold its string means
 * the card is registered; handing off to the browser asks to close.
 */
public class CardRegisterFragment extends WebViewFragment {
    private static final String ARG_NORMAL = "normal";

    public static WebViewFragment newInstance(boolean isNormal) {
        final CardRegisterFragment fragment = new CardRegisterFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_NORMAL, isNormal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getStartUrl() {
        return requireArguments().getBoolean(ARG_NORMAL)
                ? fromConfig(StoreData::getDpointIndexUrl) : fromConfig(StoreData::getTosUrl);
    }

    @Override
    protected boolean onLink(String url) {
        final boolean left = super.onLink(url);
        if (left && getCallback() != null) {
            getCallback().onCloseRequested();
        }
        return left;
    }

    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        final List<StoreProcedureData> conditions = fromConfig(StoreData::getProcedureCompleteList);
        if (conditions == null) {
            return;
        }
        for (StoreProcedureData condition : conditions) {
            if (condition.isValid() && url.startsWith(condition.getStoreProcedureTargetUrl())) {
                // The tag is JSON-quoted so that it lands in the script as a string literal. Each
                // matching condition runs its own script, so the callback can hear of registration
                // more than once.
                webView.evaluateJavascript("(function(){var e=document.getElementsByTagName("
                        + org.json.JSONObject.quote(condition.getStoreProcedureTag())
                        + "),t=[];for(var i=0;i<e.length;i++){t.push(e[i].textContent);}return t;})()",
                        texts -> onProcedureTexts(condition, texts));
            }
        }
    }

    /** The page's texts of the condition's tag (a JSON array) came. */
    void onProcedureTexts(StoreProcedureData condition, String texts) {
        // The result arrives as JSON text. A non-array result such as null, or null texts, throws
        // and counts as not complete.
        try {
            final JSONArray array = new JSONArray(texts);
            for (int i = 0; i < array.length(); i++) {
                // The first text containing the string reports registration and stops the loop;
                // without a callback nothing is reported.
                if (array.getString(i).contains(condition.getStoreProcedureString()) && getCallback() != null) {
                    getCallback().onCardRegistered();
                    return;
                }
            }
        } catch (JSONException | NullPointerException e) {
            // no texts: not complete
        }
    }
}
