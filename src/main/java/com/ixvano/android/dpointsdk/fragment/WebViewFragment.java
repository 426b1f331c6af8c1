/*
 * Shows web pages in a WebView that the fragment builds itself, starting at the subclass's URL.
 * The WebView's client sends every link through onLink and every finished page through
 * onPageLoaded. onLink sends exact matches of the config's external URL list to an outside viewer.
 * onPageLoaded copies the page title to the host's toolbar and injects CSS for matching scraping
 * conditions. Both look up their values with fromConfig, local config first. loadUrl and
 * onBackRequested do nothing to the page until onCreateView has made the WebView.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.activity.callback.WebViewCallback;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.datamodel.StoreScrapingData;

import org.json.JSONObject;

import java.util.List;
import java.util.function.Function;

/**
 * A settings page in a WebView, from the stored store config. Links to the config's external
 * browser URLs go to the browser, others stay in the WebView; the page title goes to the
 * screen's toolbar; a page under a scraping condition's URL gets the condition's CSS. Back goes
 * back in the page history, and closes the screen at its start.
 */
public abstract class WebViewFragment extends Fragment {
    /**
     * Null until onCreateView runs; loadUrl and onBackRequested check for that.
     */
    protected WebView webView;

    /** @return the first page, or null when the config has none */
    protected abstract String getStartUrl();

    /** A value of the stored config: the local one's, else the common one's. */
    protected <T> T fromConfig(Function<StoreData, T> value) {
        final MemberInfo info = new MemberInfo(requireContext());
        // A new MemberInfo is read on each call, so a config saved since the page opened is seen.
        // Only a null result falls through to the common config: if the local list is empty and
        // the common one has two URLs, the empty local list is returned.
        for (StoreData config : new StoreData[]{info.getLocalConfig(), info.getCommonConfig()}) {
            final T result = config == null ? null : value.apply(config);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    protected WebViewCallback getCallback() {
        // Null when the host activity doesn't implement WebViewCallback; the page title is then
        // not shown anywhere.
        return getActivity() instanceof WebViewCallback ? (WebViewCallback) getActivity() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the link itself; false lets it
                // load in place.
                return onLink(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(url);
            }
        });
        final String url = getStartUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /** @return true when the link leaves the WebView */
    protected boolean onLink(String url) {
        final List<String> external = fromConfig(StoreData::getExternalBrowserUrlList);
        // The match is on the whole URL string, so a link with an added query or fragment is not
        // in the list and stays in the WebView.
        if (external != null && external.contains(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }

    protected void onPageLoaded(String url) {
        final WebViewCallback callback = getCallback();
        if (callback != null && webView.getTitle() != null) {
            callback.setToolbarTitle(webView.getTitle());
        }
        final List<StoreScrapingData> scraping = fromConfig(StoreData::getScrapingConditionsList);
        if (scraping == null) {
            return;
        }
        for (StoreScrapingData condition : scraping) {
            // This is a prefix test, so a condition for a page path also covers every page below
            // it and every query on it. Each matching condition appends its own style element, so
            // two matches add two.
            if (condition.getScrapingTargetUrl() != null && url.startsWith(condition.getScrapingTargetUrl())
                    && condition.getScrapingApplyCss() != null) {
                // JSONObject.quote turns the CSS into a quoted, escaped JavaScript string literal,
                // so quotes or line breaks in the CSS can't end the script early.
                webView.evaluateJavascript("(function(){var s=document.createElement('style');s.textContent="
                        + JSONObject.quote(condition.getScrapingApplyCss())
                        + ";document.head.appendChild(s);})()", null);
            }
        }
    }

    /** Loads a page, forgetting the history before it when asked. */
    public void loadUrl(String url, boolean clearHistory) {
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
        if (clearHistory) {
            webView.clearHistory();
        }
    }

    /** Back: the previous page, else the screen closes. */
    public void onBackRequested() {
        // Without a WebView or any page history, back finishes the host activity; requireActivity
        // throws when the fragment is not attached.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            requireActivity().finish();
        }
    }
}
