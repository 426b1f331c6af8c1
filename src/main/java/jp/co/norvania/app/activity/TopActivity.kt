/*
 * Hosts the app's main screen, swapping fragments into content_frame and routing intents to them.
 * Startup, new intents and the game request all end in one of these fragment transactions. Barcode
 * scans are stored in AppPrefs in onActivityResult and acted on in the next onResume, which clears
 * them so each acts only once. The game request parses a JSON reply and either shows a dialog or
 * opens an explanation page in a WebViewFragment. Back navigation depends on currentTag, which
 * this class only reads.
 */
package jp.co.norvania.app.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.util.LruCache
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.zxing.integration.android.IntentIntegrator
import jp.co.norvania.app.R
import jp.co.norvania.app.callback.ResponseCallback
import jp.co.norvania.app.fragment.CouponListFragment
import jp.co.norvania.app.fragment.MenuListFragment
import jp.co.norvania.app.fragment.TopScreenFragment
import jp.co.norvania.app.fragment.WebViewFragment
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.norvania.app.url.UrlBuilder
import jp.co.norvania.app.util.AdvertisingIdTask
import jp.co.norvania.app.util.AlarmHelper
import jp.co.norvania.app.util.AnalyticsTracker
import jp.co.norvania.app.util.BitmapCache
import jp.co.norvania.app.util.TokenFetcher
import jp.co.norvania.app.web.GameMembersFetcher
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

class TopActivity : AppCompatActivity() {

    /**
     * Must be set through setCouponListFragment before the "reload" menu item is handled, or
     * reading this lateinit field throws UninitializedPropertyAccessException.
     */
    private lateinit var couponListFragment: CouponListFragment

    /**
     * Read by onBackPressed to pick how Back behaves; nothing in this class assigns it, so it
     * stays null unless it is set from outside.
     */
    var currentTag: String? = null

    private lateinit var imageLoader: BitmapCache

    /**
     * Bitmap cache measured in bytes, since BitmapMemoryCache sizes each entry by
     * Bitmap.byteCount.
     */
    private lateinit var memoryCache: LruCache<String, Bitmap>

    /**
     * Holds the current game fetch so that onPause can cancel it; it is replaced on every
     * requestGame call.
     */
    private var gameClient: GameMembersFetcher? = null

    /**
     * Self reference used inside the anonymous callback and deep-link handling; onCreate and
     * onNewIntent both reassign it.
     */
    private lateinit var activity: TopActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.actionbar)

        setContentView(R.layout.act_top)

        activity = this

        initCaches()

        // A launch carrying a data URI goes straight to deep-link routing and skips both the
        // advertising-id fetch and the default top screen.
        if (intent.data != null) {
            handleDeepLink(intent)
        } else {
            // The advertising id is fetched only when none has been stored yet.
            if (AppPrefs.getAdvertisingId(this).isEmpty()) {
                AdvertisingIdTask(this).execute()
            }

            showFragment(TopScreenFragment.newInstance(), "Open", false)
        }

        // Pushes the menu on the back stack over whatever was shown above, so Back returns to that
        // screen.
        val showMenu = intent.getBooleanExtra("show_menu", false)

        if (showMenu) {
            showFragment(MenuListFragment.newInstance(), "Menu", true)
            AnalyticsTracker.sendEvent(this, "HEADER", "TAP", "MENU")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val miMenu = menu.add("menu")
        miMenu.setIcon(R.drawable.ic_header_menu)
        miMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        activity = this

        // Only ACTION_VIEW intents are routed; other new intents are ignored apart from updating
        // the activity reference.
        if (Intent.ACTION_VIEW == intent.action) {
            handleDeepLink(intent)
        }
    }

    private fun handleDeepLink(intent: Intent) {
        val data = intent.data

        val host = data?.host
        val path = data?.path
        var targetUrl = data?.getQueryParameter("url")

        Log.d(className, "uri = $data, host = $host, path = $path")

        // The URI host picks the screen, and hosts other than these five do nothing; "browser"
        // hands the url query parameter to an external viewer.
        when (host) {
            "top" -> {
                activity.showFragment(TopScreenFragment.newInstance(), "Top", false)
            }

            "game" -> // ゲーム
                requestGame()

            "browser" -> // ブラウザでUrlを開く
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)))

            "couponlist" -> {
                // クーポンリスト画面
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.content_frame, CouponListFragment.newInstance(), "CouponList")
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                ft.commit()
            }
            "webview" -> {
                // the signed user goes only to the app's own hosts
                if (path != null && path.contains("/hkey/") && targetUrl != null && WebViewFragment.isOwnHost(targetUrl)) {
                    val uid = PreferenceHelper.getUserId(this)
                    val hkey = TokenFetcher.fetchToken(this)
                    val rdid = AppPrefs.getAdvertisingId(this)
                    targetUrl = String.format("%s%suid=%s&hkey=%s&rdid=%s", targetUrl, if (targetUrl.contains("?")) "&" else "?", uid, hkey, rdid)
                }
                // WebViewを開く
                val fragment = WebViewFragment()
                val args = Bundle()
                fragment.arguments = args
                // The Bundle is attached before it is filled, but it is the same object, so the
                // fragment still sees these values.
                args.putString("url", targetUrl)
                // A path containing "uid" shows the user id and adds the fragment without the
                // WebView tag, so onBackPressed and onActivityResult cannot find it by tag.
                val transaction = if (path != null && path.contains("uid")) {
                    args.putInt("user_id_visible", View.VISIBLE)
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.content_frame, fragment)
                    ft
                } else {
                    args.putInt("user_id_visible", View.GONE)
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.content_frame, fragment, "WebView")
                    ft
                }
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                transaction.commit()
            }
        }
    }

    /**
     * Expects JSON of the form status, game{used, popup, titles, lot} and coupon{title}; a used
     * game shows the popup text and stops there.
     */
    private fun requestGame() {
        gameClient = GameMembersFetcher(this, object : ResponseCallback() {
            override fun onResult(response: String?) {
                var titles = ""
                var lot = ""
                var coupon = ""
                var isValid = false

                try {
                    // A null response becomes an empty string, which JSONObject rejects with
                    // JSONException, so it also ends at the error dialog.
                    val root = JSONObject(response ?: "")
                    val status = root.getString("status")
                    if ("OK" == status) {
                        val game = root.getJSONObject("game")
                        val used = game.getBoolean("used")
                        if (used) {
                            showMessageDialog(activity, null, game.getString("popup"))
                            return
                        }
                        titles = game.getString("titles")
                        lot = game.getString("lot")
                        coupon = root.getJSONObject("coupon").getString("title")
                        isValid = true
                    }
                } catch (e: JSONException) {
                    // an incomplete response is reported by the error dialog below
                }

                // isValid is set only after every field was read, so a non-OK status or any
                // missing key shows the error dialog.
                if (!isValid) {
                    showMessageDialog(activity, activity.getString(R.string.dialog_initialize_err_title), activity.getString(R.string.dialog_initialize_err_message))
                    return
                }

                showExplanation(titles, lot, coupon)
            }

            override fun onCancel() {

            }
        })

        // Sends the request; the callback above runs when the reply arrives.
        gameClient?.fetchGameMembers()
    }

    /**
     * Items are matched by title text; only "menu" is added in onCreateOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.title == "menu") {
            showFragment(MenuListFragment.newInstance(), "Menu", true)
            AnalyticsTracker.sendEvent(this, "HEADER", "TAP", "MENU")
        } else if (item.title == "reload") {
            couponListFragment.showLoading(1)
            couponListFragment.reload()
        }

        // The action-bar home button closes the activity, independently of the title checks above.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return true
    }

    private fun initCaches() {
        // キャッシュ
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Use 1/8th of the available memory for this memory cache.
        val memClass = am.largeMemoryClass
        // With largeMemoryClass 256 this gives 1024*1024*256/8 = 33554432 bytes, so 32 MB of
        // bitmaps.
        val cacheSize = 1024 * 1024 * memClass / 8
        memoryCache = BitmapMemoryCache(cacheSize, cacheSize)
        imageLoader = BitmapCache(this, memoryCache)
    }

    /**
     * Runs after onActivityResult when returning from the scanner, so the values stored there are
     * picked up here; a member URL takes precedence over a product barcode.
     */
    override fun onResume() {
        super.onResume()
        val context = this

        AlarmHelper.cancelAlarmNotification(this)

        if (AppPrefs.getMemberBarcodeUrl(context) != null) {
            val fragment = WebViewFragment()
            val args = Bundle()
            fragment.arguments = args
            args.putString("url", AppPrefs.getMemberBarcodeUrl(context))
            args.putInt("user_id_visible", View.VISIBLE)

            var ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.content_frame, fragment)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft.commit()

            // Cleared after use so the barcode page opens only once.
            AppPrefs.setMemberBarcodeUrl(context, null)
        } else if (AppPrefs.getProductBarcode(context) != null) {
            val barcode = AppPrefs.getProductBarcode(context)
            handleBarcode(barcode)
            AppPrefs.setProductBarcode(context, null)
        }
    }

    /**
     * Non-null while the barcode dialog is showing; the dismiss listener resets it.
     */
    private var dialog: AlertDialog? = null

    /**
     * Opens the store product page for the scanned code, either directly or after a confirmation
     * dialog; the barcode fills both placeholders in the URL.
     */
    fun handleBarcode(barcode: String) {
        // Once the user has ticked the dialog's checkbox, later scans skip the dialog.
        if (AppPrefs.isBarcodeDialogDisabled(this)) {
            val url = String.format("http://www.store.example/store/online/p/%s?rfsrc=app&cm_mmc=officialapp-_-barcodescan-_-jancode-_-%s", barcode, barcode)
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            return
        }

        // Prevents a second dialog from stacking on top of one already shown.
        if (dialog != null) {
            return
        }

        val view = View.inflate(this, R.layout.dialog_barcode_message_view, null)
        val checkBox = view.findViewById<View>(R.id.dialog_barcode_message_view_check) as CheckBox

        // Confirming saves the opt-out only when the checkbox is ticked, then opens the product
        // page; the negative button only logs.
        dialog = AlertDialog.Builder(this).setTitle(getString(R.string.dialog_barcode_title)).setView(view).setPositiveButton(getString(R.string.dialog_barcode_yes), DialogInterface.OnClickListener { dialog, which ->
            if (checkBox.isChecked) {
                AppPrefs.setBarcodeDialogDisabled(this@TopActivity, true)
            }
            val url = String.format("http://www.store.example/store/online/p/%s?rfsrc=app&cm_mmc=officialapp-_-barcodescan-_-jancode-_-%s", barcode, barcode)
            val uri = Uri.parse(url)
            val i = Intent(Intent.ACTION_VIEW, uri)
            startActivity(i)
        }).setNegativeButton(getString(R.string.dialog_barcode_no), CancelClickListener()).create()

        dialog?.setOnDismissListener(DialogInterface.OnDismissListener { dialog = null })
        dialog?.show()
    }

    /**
     * The branch is chosen by extras of the intent that launched this activity, not by the result
     * intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
        if (scanResult != null) {
            // A cancelled scan does not return here and falls through to the WebView forwarding
            // below.
            if (scanResult.contents == null) {
                Log.d(className, "scaned barcode cancelled")
            } else {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(100)

                val barcode = scanResult.contents
                Log.d(className, "scaned barcode = $barcode")

                if (getIntent().getBooleanExtra("SCAN_MEMBER_BARCODE", false)) {
                    val context = this
                    val uid = PreferenceHelper.getUserId(context)
                    val hkey = TokenFetcher.fetchToken(context)
                    val rdid = AppPrefs.getAdvertisingId(this)
                    val base = "resources/point_mig_1.html"
                    // The scanned code is prefixed with fixed digits before being placed in the
                    // barcode URL, which onResume then opens.
                    val url = UrlBuilder.instance.buildBarcodeUrl(base, uid, hkey, rdid, "9881$barcode")

                    // スキャンしたバーコードをURLに追加
                    AppPrefs.setMemberBarcodeUrl(context, url)
                    return
                } else if (getIntent().getBooleanExtra("SCAN_PRODUCT_BARCODE", false)) {
                    AppPrefs.setProductBarcode(this, barcode)
                    return
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }

        // Non-scan results, and cancelled scans, are passed on to the fragment registered under
        // the WebView tag; NullPointerException is caught and only logged.
        try {
            val wf = supportFragmentManager.findFragmentByTag("WebView") as WebViewFragment
            wf.onActivityResult(requestCode, resultCode, intent)
        } catch (e: NullPointerException) {
            Log.d(className, "skip")
        }

    }

    /**
     * Cancels any pending game fetch while the activity is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (gameClient != null) {
            gameClient!!.cancelFetch()
        }
    }

    override fun onBackPressed() {
        // Inside a WebView the fragment may handle Back itself; otherwise the top screen replaces
        // it without adding to the back stack.
        if (currentTag == "WebView") {
            val fragment = supportFragmentManager.findFragmentByTag("WebView") as? WebViewFragment

            if (fragment == null || !fragment.isInnerPage() || !fragment.goBackOrReset()) {
                showFragment(TopScreenFragment.newInstance(), "Top", false)
            }
        } else if (currentTag == "Top") {
            finish()
        } else if (currentTag == "CouponDetail") {
            // Pops back to the coupon list first, then asks that list to show its empty dialog.
            super.onBackPressed()
            val fragment = supportFragmentManager.findFragmentByTag("CouponList")
            if (fragment is CouponListFragment) {
                fragment.showEmptyDialog()
            }
        } else {
            super.onBackPressed()
        }

    }

    /**
     * A null title leaves the dialog without a title; the OK button has no listener and just
     * closes it.
     */
    fun showMessageDialog(context: Context, title: String?, message: String) {
        // AlertBuilder
        val builder = AlertDialog.Builder(context)

        if (title != null) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.ok, null)

        // 表示
        builder.create().show()
    }

    /**
     * Replaces the content_frame contents under the given tag; only with addBackStack does Back
     * restore the previous fragment.
     */
    fun showFragment(fragment: Fragment, tag: String, addBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content_frame, fragment, tag)

        if (addBackStack) {
            fragmentTransaction.addToBackStack(null)
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
    }

    /**
     * Builds the signed explanation URL from the game reply and opens it in a tagged
     * WebViewFragment.
     */
    fun showExplanation(titles: String, lot: String, coupon: String) {
        // ゲーム
        val context = this

        val uid = PreferenceHelper.getUserId(context)
        val hkey = TokenFetcher.fetchToken(context)
        val rdid = AppPrefs.getAdvertisingId(this)

        val encodedLot = URLEncoder.encode(lot, "utf-8")
        val encodedCoupon = URLEncoder.encode(coupon, "utf-8")
        var encodeTitles = URLEncoder.encode(titles, "utf-8")
        // Keeps colons and commas readable in titles; e.g. "a:b,c" encodes to "a%3Ab%2Cc" and is
        // turned back into "a:b,c".
        encodeTitles = encodeTitles.replace("%3A", ":").replace("%2C", ",")

        var target: String? = null
        // a coupon title of "null" means there is no coupon to pass on
        if ("null" == encodedCoupon) {
            // org.json getString turns a JSON null into the text "null", which URLEncoder leaves
            // unchanged, so it is caught here.
            target = String.format("https://game.example/resources/explanation.html?uid=%s&hkey=%s&rdid=%s&titles=%s&lot=%s", uid, hkey, rdid, encodeTitles, encodedLot)
        } else {
            target = String.format("https://game.example/resources/explanation.html?uid=%s&hkey=%s&rdid=%s&titles=%s&lot=%s&coupon=%s", uid, hkey, rdid, encodeTitles, encodedLot, encodedCoupon)
        }
        // WebViewを開く
        val fragment = WebViewFragment()
        val args = Bundle()
        args.putString("url", target)
        args.putInt("user_id_visible", View.GONE)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, fragment, "WebView")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
    }

    /**
     * Required before the "reload" menu item is used.
     */
    fun setCouponListFragment(couponListFragment: CouponListFragment) {
        this.couponListFragment = couponListFragment
    }

    /**
     * LruCache whose capacity counts bytes; the size constructor argument is stored in its own
     * field, while maxSize sets the eviction limit.
     */
    private class BitmapMemoryCache : LruCache<String, Bitmap> {

        private var size = 0

        constructor(size: Int, maxSize: Int) : super(maxSize) {
            this.size = size
        }

        /**
         * Each entry costs its Bitmap.byteCount, so eviction starts once the total passes maxSize
         * bytes.
         */
        override fun sizeOf(key: String, bitmap: Bitmap): Int {
            return measureBitmap(key, bitmap)
        }

        protected fun measureBitmap(key: String, bitmap: Bitmap): Int {
            return bitmap.byteCount
        }
    }

    /**
     * Writes into the custom action-bar layout set in onCreate; if the view is absent, nothing
     * changes.
     */
    fun setActionBarTitle(title: String) {
        val titleView = findViewById<View>(R.id.actionbar_title) as TextView?
        titleView?.text = title
    }

    /**
     * Only logs; the AlertDialog closes itself on a button click, which triggers the dismiss
     * listener that clears dialog.
     */
    private class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            Log.d(getClassName(), "cancel")
        }
    }

    companion object {

        /**
         * Used as the log tag throughout this class.
         */
        private val className = TopActivity::class.java.name

        fun getClassName(): String {
            return className
        }
    }
}
