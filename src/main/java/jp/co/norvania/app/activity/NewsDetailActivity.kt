/*
 * Shows one message in full: its title, then either a plain-text body or an HTML body in a
 * WebView, chosen by content type, plus a menu button and an open-URL button. When `onInitialized`
 * receives the message, the layout is set first and then each view is found and bound, so the
 * lookups can succeed. Links tapped inside the HTML body are handed to other apps through
 * `NewsDetailWebViewClient` and are never loaded in place.
 */
package jp.co.norvania.app.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import jp.co.norvania.app.R
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView
import jp.quavalor.popinfo.sdk.data.PopinfoMessage
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException

class NewsDetailActivity : PopinfoBaseMessageView() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onInitialized( message: PopinfoMessage) {
        // The layout must be in place before bindMessage runs; otherwise each findViewById there
        // returns null and the `!!` throws.
        inflateLayout()
        bindMessage( message)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun inflateLayout() {
        setContentView(R.layout.activity_news_detail)
    }

    private fun bindMessage(message: PopinfoMessage) {
        val titleTextView = findViewById<TextView>(R.id.popinfo_message_title)!!
        titleTextView.text = message.title

        val plainMessage = findViewById<TextView>(R.id.popinfo_message)!!
        // Both body views start hidden, and at most one is shown. A content type that is neither
        // plain, empty nor HTML leaves both hidden.
        plainMessage.visibility = View.GONE
        // A null or empty content type counts as plain text, because TextUtils.isEmpty is true for
        // both.
        if (TextUtils.equals(message.contentType, "text/plain")
            || TextUtils.isEmpty(message.contentType)) {
            plainMessage.text = message.content
            plainMessage.visibility = View.VISIBLE
        }

        val htmlMessage = findViewById<WebView>(R.id.popinfo_html_message)!!
        htmlMessage.visibility = View.GONE
        if (TextUtils.equals(message.contentType, "text/html")) {
            bindHtmlContent(htmlMessage, message)
        }

        val menuButton = findViewById<ImageButton>(R.id.popinfo_imgbtn_menu)!!
        menuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@NewsDetailActivity, TopActivity::class.java)
                // NEW_TASK with CLEAR_TASK drops the whole current task, so TopActivity starts as
                // the only activity, with the "show_menu" extra set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("show_menu", true)
                startActivity(intent)
            }
        })

        val openUrlButton = findViewById<Button>(R.id.popinfo_open_url)!!
        val id = message.id
        val url = message.url
        // The button is shown only for a non-negative id and a non-empty URL. Otherwise its
        // visibility stays as the layout declares it, and the listener below is attached either
        // way.
        if (id >= 0 && !TextUtils.isEmpty(url)) {
            openUrlButton.visibility = View.VISIBLE
        }
        openUrlButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    PopinfoUiUtils.openUrl(this@NewsDetailActivity, url, id)
                } catch (e: InvalidArgumentException) {
                    // do nothing
                }
            }
        })
    }

    private fun bindHtmlContent(view: WebView, message: PopinfoMessage) {
        // The SDK's settings are applied first, and then its client is replaced, so link taps
        // reach NewsDetailWebViewClient.
        setPopinfoMessageWebViewSettings(view, message.content).webViewClient = NewsDetailWebViewClient()
    }

    inner class NewsDetailWebViewClient : PopinfoBaseMessageView.PopinfoMessageWebViewClient() {

        /**
         * Every URL is sent to an ACTION_VIEW intent after the base handling runs. Returning true
         * stops the WebView from loading the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            super.shouldOverrideUrlLoading(view, url)

            val newIntent = Intent(Intent.ACTION_VIEW)
            newIntent.data = Uri.parse(url)
            startActivity(newIntent)

            return true
        }
    }
}
