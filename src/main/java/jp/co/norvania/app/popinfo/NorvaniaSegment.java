/*
 * Shows the Popinfo segment form for this device in a full-screen WebView with JavaScript turned
 * on. It closes the screen with result code 999 once a loaded page's URL contains "end.html".
 */
package jp.co.norvania.app.popinfo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * Segment settings: the Popinfo segment form in a WebView. When the form reaches its end page
 * ("end.html") the screen finishes with result 999.
 */
public class NorvaniaSegment extends Activity {

    /**
     * The %s is filled with this device's Popinfo id in onCreate.
     */
    static final String SEGMENT_FORM_URL = "https://users.popinfo.jp/api/3.0/users/segment_form/android/%s/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page whose URL contains end.html anywhere ends the screen. A null
                // URL is skipped.
                if (url != null && url.contains("end.html")) {
                    setResult(999);
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(String.format(SEGMENT_FORM_URL, Popinfo.getPopinfoId(this)));
    }
}
