/*
 * Shows the terms page in a WebView under a custom action bar title. TermsLauncher.start, also
 * reached through the static start, puts WebUrls.getTermsUrl() into the intent under
 * getIntentUrlKey. onCreate reads the URL back under the same key and loads it with JavaScript and
 * DOM storage enabled. findCachedView memoizes findViewById lookups by id.
 */
package jp.co.norvania.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import jp.co.norvania.app.R;
import jp.co.norvania.app.web.WebUrls;

public final class TermsActivity extends AppCompatActivity {

    /**
     * Single launcher; its private constructor keeps creation inside TermsActivity.
     */
    public static final TermsActivity.TermsLauncher launcher = new TermsActivity.TermsLauncher();

    public static final void start(Context context) {
        launcher.start(context);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_terms);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar);
        }

        TextView titleView = (TextView)this.findCachedView(R.id.actionbar_title);
        titleView.setText(this.getString(R.string.activity_terms_title));
        // Null if the activity was started without the extra that TermsLauncher adds.
        String url = this.getIntent().getStringExtra(getIntentUrlKey());
        ((WebView)this.findCachedView(R.id.activity_terms_webview)).resumeTimers();
        WebView webView = (WebView)this.findCachedView(R.id.activity_terms_webview);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        webView.loadUrl(url);
    }

    private HashMap viewCache;

    public static final class TermsLauncher {

        public final void start(Context context) {
            Intent intent = new Intent(context, TermsActivity.class);
            intent.putExtra(TermsActivity.getIntentUrlKey(), WebUrls.getTermsUrl());
            context.startActivity(intent);
        }

        private TermsLauncher() {
        }
    }

    /**
     * Lookups are cached by id and only work after setContentView. A null result is stored too,
     * but a later get cannot tell it from a miss, so absent views are looked up again each time.
     */
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View)viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Shared by TermsLauncher when writing the URL and by onCreate when reading it.
     */
    private static String intentUrlKey = "INTENT_URL";

    public static final String getIntentUrlKey() {
        return intentUrlKey;
    }
}
