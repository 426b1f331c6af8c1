/*
 * Shows member-registration web pages in a WebView, starting from the "URL" intent extra, and
 * changes the screen to match the page that finished loading. MemberWebViewClient watches each
 * finished page. On the member card page it rebuilds the options menu and shows an extra button.
 * On a set of card pages it sets full window brightness, and on any other page it restores the
 * brightness read in onCreate. It also handles custom-scheme, tel: and mailto: links by opening
 * other activities or a dialog. On the member card page, back and menu navigation go to
 * TopActivity. findCachedView memoizes view lookups by id for all of these paths.
 */
package jp.co.norvania.app.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import jp.co.norvania.app.R
import jp.co.norvania.app.webview.AlertWebChromeClient

class BaseMemberRegisterWebViewActivity : AppCompatActivity() {
    companion object {
        /**
         * Used as the log tag in the URL-loading overrides.
         */
        val className = BaseMemberRegisterWebViewActivity::class.java.name
    }

    /**
     * Set once in onCreate; setScreenBrightness does nothing while either window or windowParams
     * is still null.
     */
    private var window: Window? = null
    private var windowParams: WindowManager.LayoutParams? = null
    private val fullBrightness = 1.0f
    /**
     * Read from the window in onCreate. It is restored on non-card pages and again in onDestroy,
     * so leaving the activity undoes the full-brightness override.
     */
    private var originalBrightness = 0.0f
    /**
     * Created on first lookup. A null result is stored, but it is looked up again next time,
     * because a null entry counts as a miss.
     */
    private var viewCache: HashMap<Int, View?>? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview)
        supportActionBar?.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.actionbar)
        findCachedView(R.id.actionbar_title)?.let { titleView ->
            (titleView as TextView).text = getString(R.string.entry_title)
        }
        supportActionBar?.show()

        // Without the extra the activity fails in onCreate instead of showing an empty WebView.
        val url = intent.getStringExtra("URL")
            ?: throw IllegalArgumentException("didn't specify that WebView URL")

        (findCachedView(R.id.webView) as WebView).let { webView ->
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

            webView.settings.apply {
                loadsImagesAutomatically = true
                setSupportZoom(false)
                javaScriptEnabled = true
                setGeolocationEnabled(true)
                domStorageEnabled = true
                // Every load goes to the network, so card pages are never served from cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                // Extra tokens are appended to the default agent string, so the rest of it is
                // kept.
                userAgentString += " mkot-1.00 mkhc-1.00"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Mixed-content mode can only be set on API 21 and later, hence the version
                    // check.
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
            }

            window = getWindow()
            window?.let {
                windowParams = it.attributes
                originalBrightness = windowParams!!.screenBrightness
            }

            webView.webChromeClient = ChromeClient()
            webView.webViewClient = createWebViewClient()

            // WebView timers are shared by every WebView in the process, so this resumes them in
            // case another screen paused them.
            webView.resumeTimers()
            webView.loadUrl(url)
        }

        (findCachedView(R.id.btn_dpoint) as ImageButton).setOnClickListener {
            Log.d("dPoint", "Start")
            // Hands an external link to whatever app handles ACTION_VIEW for it.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://dpoint.jp/app/applink/toStore.html?launch=dpointcard&storeid=800026"))
            startActivity(i)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item exists only while the member card page is showing; onPageFinished calls
        // invalidateOptionsMenu so this runs again after that page loads.
        if (isMemberCardPage()) {
            menu.add("menu").apply {
                setIcon(R.drawable.ic_header_menu)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        setScreenBrightness(originalBrightness)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item is matched by its title because it was added without an id, so this string must
        // stay the same as in onCreateOptionsMenu.
        if (item.title == "menu") {
            openTopWithMenu()
        }
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

        /**
         * On the member card page, back goes to TopActivity instead of returning to earlier pages;
         * elsewhere it just finishes.
         */
        override fun onBackPressed() {
            if (isMemberCardPage()) {
                openTop()
                return
            }
            finish()
        }

    fun setScreenBrightness(brightness: Float) {
        if (windowParams != null && window != null) {
            windowParams?.screenBrightness = brightness
            // The window's attributes must be assigned again for the brightness change to take
            // effect.
            window?.attributes = windowParams
        }
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    fun openTopWithMenu() {
        val i = Intent(this, TopActivity::class.java)
        // The boolean extra tells TopActivity to open with its menu shown.
        i.putExtra("show_menu", true)
        startActivity(i)
        finish()
    }

    fun openTop() {
        startActivity(Intent(this, TopActivity::class.java))
        finish()
    }

    private fun createWebViewClient(): WebViewClient {
        return MemberWebViewClient()
    }

    private fun isMemberCardPage(): Boolean {
        val webView = findCachedView(R.id.webView) as WebView
        // Matches by substring anywhere in the current URL, so query strings or path prefixes do
        // not stop a match.
        return webView.url!!.contains("resources/point_member_card.html")
    }

    private fun finishWithResult() {
        // Reports result code 3001 to the caller, then closes; only the startup custom link
        // reaches this.
        setResult(3001)
        finish()
    }

    private inner class MemberWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (url.contains("resources/point_member_card.html")) {
                invalidateOptionsMenu()
                (findCachedView(R.id.btn_dpoint) as ImageButton).visibility = View.VISIBLE
            }
            // Any of these four URL fragments keeps the screen at full brightness. If brightness
            // is already full, the method returns without rewriting window attributes. A null
            // windowParams returns early and skips the restore below as well.
            if (url.contains("resources/point_pre_card.html") || url.contains("resources/point_member_card.html") || url.contains("/mkot/fa04.do") || url.contains("/mkot/fa05.do")) {
                if (windowParams == null) {
                    return
                }
                windowParams?.let { params ->
                    if (params.screenBrightness == fullBrightness) {
                        return
                    }
                }
                setScreenBrightness(fullBrightness)
                return
            }
            // Any other page puts back the brightness saved in onCreate.
            setScreenBrightness(originalBrightness)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            (findCachedView(R.id.webView) as WebView).loadUrl("file:///android_asset/error.html")
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) (findCachedView(R.id.webView) as WebView).loadUrl("file:///android_asset/error.html")
            super.onReceivedError(view, request, error)
        }

        /**
         * Newer overload; the String overload below repeats the same rules for older API levels,
         * so changes must be made in both.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            Log.d(className, "url = $url")
            Log.d(className, "host = ${request.url.host}")

            // Custom-scheme links are never loaded in the WebView. "startup" finishes with a
            // result, and "browser" opens its url parameter in another app. A browser link with no
            // url parameter returns false and falls back to the WebView. Any other host is
            // consumed with true and does nothing.
            if (request.url.toString().startsWith("norvania-private:")) {
                val uri = request.url
                when (uri.host) {
                    "startup" -> {
                        finishWithResult()
                        return true
                    }
                    "browser" -> {
                        val newUrl = uri.getQueryParameter("url")
                        if (newUrl != null) {
                            startActivity(Intent("android.intent.action.VIEW", Uri.parse(newUrl)))
                            return true
                        }
                        return false
                    }
                    else -> return true
                }
            } else if (url.startsWith("tel:")) {
                val builder = AlertDialog.Builder(this@BaseMemberRegisterWebViewActivity)
                // Drops the four-character "tel:" prefix, so "tel:0312345678" is shown as
                // "0312345678".
                builder.setMessage(url.substring(4))
                builder.setPositiveButton(getString(R.string.tel_send), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val intent = Intent("android.intent.action.DIAL", Uri.parse(url))
                        startActivity(intent)
                    }
                })
                builder.setNegativeButton(getString(R.string.tel_cancel), null)
                builder.create()
                builder.show()
                return true
            } else if (!url.startsWith("mailto:")) return false
            else {
                startActivity(Intent("android.intent.action.SENDTO", Uri.parse(url)))
                return true
            }
        }

        /**
         * Same link rules as the request-based overload, for platforms that call this String form.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.d(className, "url = ${Uri.parse(url)}")
            Log.d(className, "host = ${Uri.parse(url).host}")

            if (url.startsWith("norvania-private:")) {
                val uri = Uri.parse(url)
                when (uri.host) {
                    "startup" -> {
                        finishWithResult()
                        return true
                    }
                    "browser" -> {
                        val newUrl = uri.getQueryParameter("url")
                        if (newUrl != null) {
                            startActivity(Intent("android.intent.action.VIEW", Uri.parse(newUrl)))
                            return true
                        }
                        return false
                    }
                    else -> return true
                }
            } else if (url.startsWith("tel:")) {
                val builder = AlertDialog.Builder(this@BaseMemberRegisterWebViewActivity)
                builder.setMessage(url.substring(4))
                builder.setPositiveButton(getString(R.string.tel_send), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val intent = Intent("android.intent.action.DIAL", Uri.parse(url))
                        startActivity(intent)
                    }
                })
                builder.setNegativeButton(getString(R.string.tel_cancel), null)
                builder.create()
                builder.show()
                return true
            } else if (!url.startsWith("mailto:")) return false
            else {
                startActivity(Intent("android.intent.action.SENDTO", Uri.parse(url)))
                return true
            }
        }
    }

    private inner class ChromeClient : AlertWebChromeClient() {
        /**
         * Gives AlertWebChromeClient this activity through its getActivity hook.
         */
        override fun getActivity(): Activity {
            return this@BaseMemberRegisterWebViewActivity
        }
    }
}
