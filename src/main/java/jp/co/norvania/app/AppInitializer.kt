/*
 * Runs the app's first-start sequence and then leaves the launch screen. One shared instance
 * chains asynchronous steps through callbacks: the config and version check, user registration, a
 * status update that runs alongside the token request, the token itself, the welcome coupon and
 * finally the menu list. After the menu list arrives, a hidden web page reports the login state
 * and the next screen opens. Each step writes flags and IDs to AppPrefs, and later steps check
 * those stored values, not the earlier callback's result. When a step's stored conditions fail, it
 * either calls back false or makes no callback, and a failed request shows the error dialog;
 * either way the chain goes no further. The progress bar and web view must be set before
 * startInitialization, and the Context must be an Activity on the paths that finish it or open
 * screens from it.
 */
package jp.co.norvania.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.google.gson.Gson
import jp.co.norvania.app.activity.LoginActivity
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.callback.ResponseCallback
import jp.co.norvania.app.data.MstAppMenusData
import jp.co.norvania.app.data.MstAppUserData
import jp.co.norvania.app.fragment.TopScreenFragment
import jp.co.norvania.app.popinfo.NorvaniaSegment
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.norvania.app.util.AdvertisingIdTask
import jp.co.norvania.app.util.DialogHelper
import jp.co.norvania.app.web.AppMenuSync
import jp.co.norvania.app.web.ConfigFetcher
import jp.co.norvania.app.web.CouponFetcher
import jp.co.norvania.app.web.UserSync
import jp.co.norvania.app.web.TokenFetcher
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock

/**
 * Holds state across the asynchronous steps; callers reach it through instance, so the progress
 * bar, web view and flags are shared by all of them.
 */
class AppInitializer {

    companion object {
        /**
         * Inside the companion object, javaClass is the companion's own class, so this tag ends in
         * "$Companion".
         */
        val TAG: String = javaClass.name

        /**
         * The instance holds a ProgressBar and a WebView, which keep their Context reachable for
         * as long as the instance lives; the lint warning for that is suppressed here.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sharedInstance: AppInitializer? = null

        /**
         * Double-checked creation: the volatile read skips the lock once the instance exists, and
         * the second null check inside the lock stops two threads from both creating one.
         */
        @JvmStatic
        val instance: AppInitializer
            get() = sharedInstance ?: synchronized(this) {
                sharedInstance ?: AppInitializer().also { sharedInstance = it }
            }
    }

    /**
     * Login state from the most recent banner page check; it is set in setCheckLoginWebView and
     * passed on to that method's callback.
     */
    private var ready = false
    /**
     * Set when the menu step was held back, e.g. by the status update still running; that
     * update's success runs the step again.
     */
    private var menuHeldBack = false
    /**
     * Starts as true, is changed only by setUsableState and is read only through isUsableState.
     */
    private var usable = true
    private var progressBar: ProgressBar? = null     // 進捗バー
    private var webView: WebView? = null             // WebView
    /**
     * The token request from the latest getMkToken call that had to go to the network; only this
     * class replaces it.
     */
    var apiTask: TokenFetcher? = null
        private set

    /**
     * 進捗バーを返す。
     * @return 進捗バー
     */
    fun getProgressBar(): ProgressBar? {
        return progressBar
    }

    /**
     * 進捗バーを設定する。
     * @param progressBar 進捗バー
     */
    fun setProgressBar(progressBar: ProgressBar) {
        this.progressBar = progressBar
        // A maximum of 100 fits the 15-point steps and the jump to 100 in gotoNext. For example,
        // config, user, token, coupon and menu add up to 75 before gotoNext sets 100.
        this.progressBar?.max = 100
    }

    /**
     * WebViewを設定する。
     * @param webView WebView
     */
    fun setWebView(webView: WebView) {
        this.webView = webView
    }

    /**
     * 初回起動処理をスタートする。
     * @param context コンテキスト
     */
    fun startInitialization(context: Context) {
        // Resets the progress and the held-back flag so that a repeated start begins from zero.
        // The segment flag is then stored as true before any step checks it, because setUserInfo,
        // sendDeviceStatus, getMenuAndGo and gotoNext all require it.
        resetProgress()
        menuHeldBack = false
        AppPrefs.setSegmentRegistered(context, true)

        // The sequence does not wait for this task; setCheckLoginWebView later reads whatever
        // advertising ID is stored in AppPrefs.
        val adIdTask = AdvertisingIdTask(context)
        adIdTask.execute()

        // getConfigs calls back only with true, but getMkToken and registerWelcomeCoupon can call
        // back false, so each nested step checks finished before going on.
        getConfigs(context) { finished ->
            if (finished) {
                Log.d(TAG, "success is usable version = " + AppPrefs.isUsableVersion(context).toString())

                setUserInfo(context) { finished ->
                    if (finished) {
                        Log.d(TAG, "success get ocpfID = " + AppPrefs.getOcpfId(context))

                        sendDeviceStatus(context) { finished ->
                            if (finished) {
                                Log.d(TAG, "success update ocpfID = " + AppPrefs.getOcpfId(context))
                                // menuHeldBack is true only after getMenuAndGo has called back
                                // false, for instance because the stored update flag was still
                                // false. Example: the token and coupon finish first, and the menu
                                // step holds back. When this update then succeeds, the menu step
                                // runs again and its callback clears the flag on success.
                                if (menuHeldBack) getMenuAndGo(context) { menuHeldBack = !it }
                            }
                        }

                        // Starts right after setUserInfo without waiting for sendDeviceStatus.
                        // getMenuAndGo goes ahead only if that update has already succeeded or its
                        // flag was never stored; otherwise the update's success runs it again.
                        getMkToken(context) { finished ->
                            if (finished) {
                                Log.d(TAG, "success get mktoken = " + (AppPrefs.getMkAuthToken(context) != null))

                                registerWelcomeCoupon(context) { finished ->
                                    if (finished) {
                                        Log.d(TAG, "success register welcome coupon = " + AppPrefs.isWelcomeCoupon(context).toString())

                                        // The callback sets menuHeldBack to the opposite of its
                                        // result. getMenuAndGo calls back true only after an OK
                                        // menu response and the gotoNext call, and false when its
                                        // conditions fail, which leaves the retry to the status
                                        // update above.
                                        getMenuAndGo(context) { finished ->
                                            menuHeldBack = !finished
                                            if (finished) Log.d(TAG, "success initial sequence. forward to menu.")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 次画面へのリソース登録を行う。
     * @param context コンテキスト
     * @param data メニュー画面で使うメニューデータ
     */
    private fun gotoNext(context: Context, data: Any?) {
        // Runs from the menu response; data is that response's ret value and must be
        // MstAppMenusData, or the cast below throws.
        Log.d(TAG, "gotoNext() Start")
        Log.d(TAG, "AppPrefs.isSegmentRegistered(context) = " + AppPrefs.isSegmentRegistered(context))
        Log.d(TAG, "AppPrefs.getOcpfId(context) = " + AppPrefs.getOcpfId(context))
        Log.d(TAG, "AppPrefs.getMkAuthToken(context) is set = " + (AppPrefs.getMkAuthToken(context) != null))
        Log.d(TAG, "AppPrefs.isWelcomeCoupon(context) = " + AppPrefs.isWelcomeCoupon(context))

        // Rechecks the stored results of the earlier steps instead of relying on their callbacks,
        // so a missing ID, token or coupon flag shows the error dialog rather than moving on.
        if (AppPrefs.isSegmentRegistered(context)
            && AppPrefs.getOcpfId(context) != null
            && AppPrefs.getMkAuthToken(context) != null
            && AppPrefs.isWelcomeCoupon(context)) {

            // Fills the bar however many 15-point steps came before.
            progressBar?.progress = 100

            // API 21/22 の端末では少し待機する
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // Blocks the calling thread, but only on API 21 and API 22, for a fixed number of
                // milliseconds that differs between the two levels.
                Thread.sleep(380)
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                Thread.sleep(440)
            }

            val gson = Gson()
            // Stores the menu list in AppPrefs as JSON serialized by Gson.
            AppPrefs.setMenusData(context, gson.toJson(data as MstAppMenusData))

            // Logged in: clear the install and first-start flags and open Top. Not logged in on
            // first start: open Login. Otherwise open Top, handing on the start screen's link (the
            // alarm's webview link). context must be an Activity, since it is finished afterwards.
            setCheckLoginWebView(context) { finished: Boolean, isReady: Boolean ->
                if (!finished) {
                    // A failure reported by the banner check shows the error dialog and leaves
                    // this Activity open.
                    val errorTitle = context.getString(R.string.dialog_initialize_err_title)
                    val errorMessage = context.getString(R.string.dialog_initialize_err_message)
                    DialogHelper.showDialog(context, errorTitle, errorMessage)

                } else {
                    // ログイン状態の判定を行う。
                    if (isReady) {
                        // ログイン済みの場合
                        AppPrefs.setAppInstalled(context, false)
                        AppPrefs.setAppFirstStart(context, false)
                        var topIntent = Intent(context, TopActivity::class.java).setData((context as Activity).intent.data)
                        context.startActivity(topIntent)
                    } else if (AppPrefs.isAppFirstStart(context)) {
                        // The first-start flag is not changed on this path. Within this class,
                        // only a check that reports the user as logged in clears it.
                        LoginActivity.start(context)
                    } else {
                        var topIntent = Intent(context, TopActivity::class.java).setData((context as Activity).intent.data)
                        context.startActivity(topIntent)
                    }
                    (context as Activity).finish()
                }
            }

            Log.d(TAG, "gotoNext() End")
        }
        else {
            var errorTitle = context.getString(R.string.dialog_initialize_err_title)
            var errorMessage = context.getString(R.string.dialog_initialize_err_message)
            DialogHelper.showDialog(context, errorTitle, errorMessage)
        }
    }

    /**
     * バナーのWebViewを読み込み、getMemberInfo()でログイン状態を取得する。
     * @param context コンテキスト
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setCheckLoginWebView(context: Context, callback: (Boolean, Boolean) -> Unit) {
        // Requires setWebView first. With no web view nothing loads and the callback never fires,
        // so gotoNext neither opens a screen nor shows an error.
        Log.d(TopScreenFragment.TAG, "setCheckLoginWebView() Start")
        // バナーのURLを組み立てる
        var uid = PreferenceHelper.getUserId(context)
        var hKey = jp.co.norvania.app.util.TokenFetcher.fetchToken(context)
        var rdid = AppPrefs.getAdvertisingId(context)
        // String.format writes any null value as the text "null" in the query.
        var bannerUrl = String.format("https://banner.example/mk2/jsp/pointMember/banner?uid=%s&hkey=%s&rdid=%s", uid, hKey, rdid)
        Log.e("rdid", "$rdid")
        // A new client is set on each call, so the failed flag below starts as false for every
        // check.
        webView?.webViewClient = object : WebViewClient() {
            // Set once a load error is reported, so the page's finish that follows reports nothing.
            private var failed = false

            override fun onPageFinished(view: WebView?, url: String?) {
                // Once an error has reported failure, the finish event that follows must not also
                // report a result.
                if (failed) return
                view?.evaluateJavascript("getMemberInfo()") {
                    // evaluateJavascript returns the result JSON-encoded, so a string arrives
                    // wrapped in quotes. Example: "\"TRUE\"" trims to TRUE, lowercases to true and
                    // marks the user as logged in; "null", "false" or any other text means not
                    // logged in.
                    var ret = it.trim('"')
                    // ログイン状態を保持する
                    ready = ret.lowercase().startsWith("true")
                    callback(true, ready)
                }
            }

            // Older API levels report errors through this overload and newer ones through the
            // request-based one below (main-frame errors only), whose super calls this one again.
            // The first error reports failure to the callback, once.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (!failed) { failed = true; callback(false, false) }
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame && !failed) { failed = true; callback(false, false) }
                super.onReceivedError(view, request, error)
            }

            // Returning true stops the view from following links, and nothing here handles them,
            // so a tapped link leaves the banner page where it is.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                super.shouldOverrideUrlLoading(view, request)
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                return true
            }
        }
        // JavaScript must be enabled before loadUrl, or getMemberInfo() cannot run when the page
        // finishes.
        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.setSupportZoom(false)
        webView?.settings?.javaScriptEnabled = true
        // resumeTimers restarts JavaScript timers for every WebView in the process, in case they
        // were paused.
        webView?.resumeTimers()

        // バージョン情報
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            // Reads longVersionCode from API 28 onward and the older int field below that.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            // The base URL already has a query, so the "&" form is always taken. Example: version
            // code 57 appends "&platform=android&version=57".
            bannerUrl += (if(bannerUrl.contains("?")) "&platform=android&version=" else "?platform=android&version=") + versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            callback(false, false)
        }

        webView?.loadUrl(bannerUrl)
        Log.d(TopScreenFragment.TAG, "setCheckLoginWebView() End")
    }

    /**
     * すべての進捗状況をリセットする。
     */
    private fun resetProgress() {
        progressBar?.progress = 0
    }

    /**
     * アプリの動作可能状態を設定する。
     * @param isUsable 可能ならtrue
     */
    fun setUsableState(isUsable: Boolean) {
        usable = isUsable
    }

    /**
     * アプリの動作可能状態を返す。
     * @return 可能ならtrue
     */
    fun isUsableState(): Boolean {
        return usable
    }

    /**
     * 設定情報を取得し、アプリのバージョンを確認する。
     * @param context コンテキスト
     */
    fun getConfigs(context: Context, callback: (Boolean) -> Unit) {
        // Clears version usability first, so any failure or an outdated install leaves it false;
        // setUserInfo, sendDeviceStatus and getMenuAndGo then refuse to proceed.
        Log.d(TAG, "getConfigs() Start")

        AppPrefs.setUsableVersion(context, false)
        progressBar?.incrementProgressBy(15)

        // 設定からバージョンコードを取得する。
        ConfigFetcher(context, object: ResponseCallback() {
            override fun onResult(result: String?) {

                // Only an OK status with all six messages present reaches the version check.
                // Anything else, including a malformed JSON body, falls through to the error
                // dialog at the end and makes no callback.
                if (result != null) {
                    try {
                        val resultJson = JSONObject("$result")
                        if (resultJson.getString("status") == "OK") {
                            // config取得
                            val configObj = resultJson.getJSONObject("config")
                            if (!configObj.isNull("message1")
                                && !configObj.isNull("message2")
                                && !configObj.isNull("message3")
                                && !configObj.isNull("message4")
                                && !configObj.isNull("message5")
                                && !configObj.isNull("message6")) {

                                AppPrefs.setVariableMessage1(context, configObj.getString("message1"))
                                AppPrefs.setVariableMessage2(context, configObj.getString("message2"))
                                AppPrefs.setVariableMessage3(context, configObj.getString("message3"))
                                AppPrefs.setVariableMessage4(context, configObj.getString("message4"))
                                AppPrefs.setVariableMessage5(context, configObj.getString("message5"))
                                AppPrefs.setVariableMessage6(context, configObj.getString("message6"))

                                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                                // appVersion arrives as a string and is parsed as an int. Example:
                                // with 120 installed, a config value of "118" marks the version
                                // usable and calls back true, while "125" shows the update dialog
                                // and makes no callback.
                                if (versionCode >= configObj.getString("appVersion").toInt()) {
                                    Log.d(TAG, "getConfigs() versionCode = " + versionCode)
                                    AppPrefs.setUsableVersion(context, true)
                                    callback(true)

                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    // The dialog shows the first message, which was stored just
                                    // above. OK opens the app's store page through a market URI
                                    // and then finishes the Activity; cancelling only finishes it.
                                    builder.setMessage(AppPrefs.getVariableMessage1(context))
                                    builder.setPositiveButton(R.string.ok) { _, _ ->
                                        var marketUri = Uri.parse("market://details?id=jp.co.norvania.app")
                                        val intent = Intent(Intent.ACTION_VIEW, marketUri)
                                        context.startActivity(intent)
                                        (context as Activity).finish()
                                    }
                                    builder.setOnCancelListener { dialog ->
                                        dialog.dismiss()
                                        (context as Activity).finish()
                                    }
                                    builder.create()
                                    builder.show()
                                }

                                // Returning here keeps both the usable path and the update-dialog
                                // path from falling through to the error dialog below.
                                return
                            }
                        }
                    } catch (e: JSONException) {
                    } catch (e: PackageManager.NameNotFoundException) {
                    }
                }

                // Error
                val errorTitle = context.getString(R.string.dialog_initialize_err_title)
                val errorMessage = context.getString(R.string.dialog_initialize_err_message)
                DialogHelper.showDialog(context, errorTitle, errorMessage)
            }
        }).apply {
            fetchConfigs()
        }

        Log.d(TAG, "getConfigs() End")
    }

    /**
     * Stores the server's user ID in both AppPrefs and PreferenceHelper when either one is
     * missing. A non-OK status shows the error dialog and changes nothing.
     */
    private fun finishGetOcpfId(context: Context, data: Any?, status: String?) {
        // data is the UserSync response object and must be MstAppUserData whenever the ID is
        // written.
        Log.d(TAG, "finishGetOcpfId() Start")

        if (status == "OK") {

            val lock = ReentrantLock()
            Log.d(TAG, "AppPrefs.getOcpfId(context) = " + AppPrefs.getOcpfId(context))
            Log.d(TAG, "PreferenceHelper.getUserId(context) = [" + PreferenceHelper.getUserId(context) + "]")

            lock.lock()
            try {
                // The ID is written if either store lacks it or PreferenceHelper holds an empty
                // string. Both stores then receive the same server value, which replaces the one
                // that was already present.
                if (AppPrefs.getOcpfId(context) == null

                    || PreferenceHelper.getUserId(context) == null || TextUtils.equals(PreferenceHelper.getUserId(context),"")) {

                    val user = (data as MstAppUserData).user
                    val ocpfId = user.ocpfUserId

                    Log.d(TAG, "finishGetOcpfId() ocpfId = " + ocpfId)
                    AppPrefs.setOcpfId(context, ocpfId)
                    PreferenceHelper.saveUserId(context, ocpfId)
                }

            } finally {
                lock.unlock()
            }

            // Both segment flags are set on every OK response, whether or not the ID was written.
            AppPrefs.setSegmentRegistered(context, true)
            AppPrefs.setSegmentSent(context, true)

        } else {

            val errorTitle = context.getString(R.string.dialog_initialize_err_title)
            val errorMessage = context.getString(R.string.dialog_initialize_err_message)
            DialogHelper.showDialog(context, errorTitle, errorMessage)
            // The early return means the End log is written only for an OK response.
            return
        }
        Log.d(TAG, "finishGetOcpfId() End")
    }

    /**
     * POPinfo IDの有無を一定時間後に確認し、未取得ならエラーを表示する。
     * @param context コンテキスト
     */
    fun checkPopinfoTimeout(context: Context) {
        // Nothing is scheduled when the ID is already stored.
        Log.d(TAG, "popinfoIDTimeOut() Start")

        // プッシュ通知の登録IDが一定時間内に取得できなければエラーを表示する
        if (AppPrefs.getPopinfoId(context) == null) {
            // Runs once on the Timer's own thread after 10000 ms and reads the ID again at that
            // point. The dialog is posted to the UI thread, so context must be an Activity.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    if (AppPrefs.getPopinfoId(context) == null) {
                        val errorTitle = context.getString(R.string.dialog_initialize_err_title)
                        val errorMessage = context.getString(R.string.dialog_initialize_err_message)
                        (context as Activity).runOnUiThread { DialogHelper.showDialog(context, errorTitle, errorMessage) }
                    }
                }
            }, 10000)
        }

        Log.d(TAG, "popinfoIDTimeOut() End")
    }

    /**
     * OCPFユーザ登録を行う。
     * @param context コンテキスト
     */
    fun setUserInfo(context: Context, callback: (Boolean) -> Unit) {
        // Calls back only when all four stored conditions hold; otherwise it returns without a
        // callback, and the sequence in startInitialization stops here.
        Log.d(TAG, "setUserInfo() Start")
        Log.d(TAG, "AppPrefs.getOcpfId(context) = " + AppPrefs.getOcpfId(context))
        Log.d(TAG, "AppPrefs.isSegmentSent(context) = " + AppPrefs.isSegmentSent(context))
        // 更新プログレスバー
        progressBar?.incrementProgressBy(15)
        Log.d(TAG, "AppPrefs.isUsableVersion(context) = " + AppPrefs.isUsableVersion(context))
        Log.d(TAG, "AppPrefs.isOptinEnded(context) = " + AppPrefs.isOptinEnded(context))
        Log.d(TAG, "AppPrefs.getPopinfoId(context) = " + AppPrefs.getPopinfoId(context))
        Log.d(TAG, "AppPrefs.isSegmentRegistered(context) = " + AppPrefs.isSegmentRegistered(context))

        if (AppPrefs.isUsableVersion(context)
            && AppPrefs.isOptinEnded(context)
            && AppPrefs.getPopinfoId(context) != null
            && AppPrefs.isSegmentRegistered(context)) {

            // When an ID is already stored, it calls back at once without a request.
            if (AppPrefs.getOcpfId(context) == null) {
                Log.d(TAG, "setUserInfo() MstAppUsersAPI.getOCPFApiResult() Start")

                UserSync(context, object : ResponseCallback() {
                    override fun onResponse(ret: Any?, data: Any?, status: String) {
                        // The callback fires even when the status is not OK. In that case
                        // finishGetOcpfId shows the error dialog and stores nothing, and
                        // getMkToken, finding no ID, calls back false, so the chain goes no
                        // further.
                        finishGetOcpfId(context, ret, status)
                        callback(true)
                    }
                }).apply {
                    sendUserData()
                }
                Log.d(TAG, "setUserInfo() MstAppUsersAPI.getOCPFApiResult() End")
            } else {
                callback(true)
            }
        }
        Log.d(TAG, "setUserInfo() End")
    }

    /**
     * すべてのSDK設定処理が完了したら、Segment設定画面を表示する。
     * @param context コンテキスト
     */
    fun showSegmentSettings(context: Context) {
        // Adds 15 to the progress on every call, whether or not the screen opens.
        Log.d(TAG, "showSegmentSettings() Start")

        Log.d(TAG, "AppPrefs.isOptinEnded(context) = " + AppPrefs.isOptinEnded(context))
        Log.d(TAG, "AppPrefs.getPopinfoId(context) = " + AppPrefs.getPopinfoId(context))
        Log.d(TAG, "AppPrefs.isSegmentRegistered(context) = " + AppPrefs.isSegmentRegistered(context))

        // 進捗カウント
        progressBar?.incrementProgressBy(15)

        // Opens only while the segment flag is stored as false. startInitialization stores it as
        // true, so after that this screen opens only if the flag is set to false again. The result
        // returns to the Activity with request code 666.
        if (AppPrefs.isOptinEnded(context)
            && AppPrefs.getPopinfoId(context) != null
            && !AppPrefs.isSegmentRegistered(context)) {

            val intent = Intent(context, NorvaniaSegment::class.java)
            Log.d(TAG, "showSegmentSettings() intent = $intent")
            (context as Activity).startActivityForResult(intent, 666)
        }
        Log.d(TAG, "showSegmentSettings() End")
    }

    /**
     * OCPF顧客更新(ステータス更新)を行う。
     * @param context コンテキスト
     */
    fun sendDeviceStatus(context: Context, callback: (Boolean) -> Unit) {
        Log.d(TAG, "sendDeviceStatus() Start")

        // Runs only when the update flag exists and is false. With no stored flag, or a stored
        // true, it makes no request and no callback, and getMenuAndGo treats both of those cases
        // as done.
        if (AppPrefs.isUsableVersion(context)
            && AppPrefs.isOptinEnded(context)
            && AppPrefs.getPopinfoId(context) != null
            && AppPrefs.isSegmentRegistered(context)
            && AppPrefs.getOcpfId(context) != null
            && AppPrefs.hasOcpfUpdateSuccess(context) && !AppPrefs.isOcpfUpdateSuccess(context)) {

            Log.d(TAG, "sendDeviceStatus() MstAppUsersAPI.getOCPFApiResult() Start")
            UserSync(context, object : ResponseCallback() {
                override fun onResponse(ret: Any?, data: Any?, status: String) {
                    // A failed update shows the dialog and makes no callback, so a held-back menu
                    // step is not retried.
                    if (status != "OK") {

                        // 内部エラー
                        val errorTitle = context.getString(R.string.dialog_initialize_err_title)
                        val errorMessage = context.getString(R.string.dialog_initialize_err_message)
                        DialogHelper.showDialog(context, errorTitle, errorMessage)

                    } else {

                        // Storing true lets the update condition in getMenuAndGo pass; the
                        // callback then lets startInitialization rerun a held-back menu step.
                        AppPrefs.setOcpfUpdateSuccess(context, true)
                        callback(true)
                    }
                }
            }).apply {
                sendUserUpdate()
            }
            Log.d(TAG, "sendDeviceStatus() MstAppUsersAPI.getOCPFApiResult() End")
        }
        Log.d(TAG, "sendDeviceStatus() End")
    }

    /**
     * mktokenを取得する。
     */
    fun getMkToken(context: Context, callback: (Boolean) -> Unit) {
        Log.d(TAG, "getMkToken() Start")

        // Without a user ID, the step still counts its progress and then reports false, which ends
        // the chain in startInitialization.
        if (AppPrefs.getOcpfId(context) == null) {
            progressBar?.incrementProgressBy(15)
            callback(false)

        } else {

            // A stored token skips both the request and the progress increment.
            if (AppPrefs.getMkAuthToken(context) != null) {
                callback(true)

            } else {

                val responseCallback = object : ResponseCallback() {
                    override fun onCancel() {
                        (context as Activity).finish()
                    }

                    override fun onResult(result: String?) {
                        var succeeded = false
                        if (result != null) {
                            // The text CANCEL from the fetcher finishes the Activity without a
                            // dialog, the same as onCancel.
                            if (result == "CANCEL") {
                                (context as Activity).finish()
                                return
                            }
                            try {
                                val retJson = JSONObject("$result")
                                if (retJson.getString("status") == "OK") {
                                    // The token is written only if none was stored in the
                                    // meantime. If one was, the callback is not called, but the
                                    // step still counts as succeeded and adds its progress.
                                    val lock = ReentrantLock()
                                    lock.lock()
                                    try {
                                        if (AppPrefs.getMkAuthToken(context) == null) {
                                            val mkToken = retJson.getJSONObject("token").getString("value")
                                            AppPrefs.setMkAuthToken(context, mkToken)
                                            callback(true)
                                        }
                                    } finally {
                                        lock.unlock()
                                    }
                                    succeeded = true
                                }
                            } catch (e: JSONException) {
                            }
                        }

                        if (!succeeded) {
                            val errorTitle = context.getString(R.string.dialog_initialize_err_title)
                            val errorMessage = context.getString(R.string.dialog_initialize_err_message)
                            DialogHelper.showDialog(context, errorTitle, errorMessage)

                        } else {

                            // Progress is added only after a network fetch succeeds.
                            getProgressBar()?.incrementProgressBy(15)
                        }
                    }
                }

                // Kept in apiTask so that code outside this class can reach the running request.
                apiTask = TokenFetcher(context, responseCallback)
                apiTask?.apply {
                    fetchToken()
                }
                Log.d(TAG, "getMkToken() End")
            }
        }
    }

    /**
     * ウェルカムクーポンの登録を行う。
     * @param context コンテキスト
     */
    fun registerWelcomeCoupon(context: Context, callback: (Boolean) -> Unit) {
        Log.d(TAG, "registerWelcomeCoupon() Start")

        // Needs both the user ID and the token; if either is missing, it counts its progress and
        // reports false.
        if (AppPrefs.getOcpfId(context) == null
            || AppPrefs.getMkAuthToken(context) == null) {

            progressBar?.incrementProgressBy(15)
            callback(false)

        } else {

            // When the coupon is already registered, it calls back at once with no request and no
            // progress.
            if (AppPrefs.isWelcomeCoupon(context)) {
                callback(true)

            } else {

                Log.d(TAG, "registerWelcomeCoupon() CouponUsersAPI.getOCPFApiResult() Start")
                CouponFetcher(context, object : ResponseCallback() {
                    override fun onResponse(ret: Any?, data: Any?, status: String) {
                        // A non-OK status shows the dialog and makes no callback, so the menu step
                        // is never reached.
                        if (status != "OK") {
                            // 内部エラー
                            val errorTitle = context.getString(R.string.dialog_initialize_err_title)
                            val errorMessage = context.getString(R.string.dialog_initialize_err_message)
                            DialogHelper.showDialog(context, errorTitle, errorMessage)

                        } else {

                            getProgressBar()?.incrementProgressBy(15)

                            AppPrefs.setWelcomeCoupon(context, true)
                            // gotoNext sets this installed flag back to false when the banner
                            // reports a logged-in user.
                            AppPrefs.setAppInstalled(context, true)
                            callback(true)
                        }

                    }
                }).apply {
                    fetchCouponUsers()
                }
                Log.d(TAG, "registerWelcomeCoupon() CouponUsersAPI.getOCPFApiResult() End")
                Log.d(TAG, "registerWelcomeCoupon() End")
            }
        }
    }

    /**
     * Menuの一覧を取得し次の画面へ進む。
     * @param context コンテキスト
     */
    fun getMenuAndGo(context: Context, callback: (Boolean) -> Unit) {
        // Like the other steps, this one checks only stored values. The menu data is not stored
        // here but passed straight to gotoNext.
        Log.d(TAG, "getMenuAndGo() Start")

        Log.d(TAG, "AppPrefs.isUsableVersion(context) = " + AppPrefs.isUsableVersion(context))
        Log.d(TAG, "AppPrefs.getOcpfId(context) = " + AppPrefs.getOcpfId(context))
        Log.d(TAG, "AppPrefs.getMkAuthToken(context) is set = " + (AppPrefs.getMkAuthToken(context) != null))
        Log.d(TAG, "AppPrefs.isWelcomeCoupon(context) = " + AppPrefs.isWelcomeCoupon(context))
        Log.d(TAG, "AppPrefs.isSegmentRegistered(context) = " + AppPrefs.isSegmentRegistered(context))
        Log.d(TAG, "AppPrefs.hasOcpfUpdateSuccess(context) = " + AppPrefs.hasOcpfUpdateSuccess(context))
        Log.d(TAG, "AppPrefs.isOcpfUpdateSuccess(context) = " + AppPrefs.isOcpfUpdateSuccess(context))

        // The update condition passes when no update flag is stored or it is true. So a pending
        // status update holds back the menu step: callback(false), and the update's success in
        // startInitialization calls this step again.
        if (AppPrefs.isUsableVersion(context)
            && AppPrefs.getOcpfId(context) != null
            && AppPrefs.getMkAuthToken(context) != null
            && AppPrefs.isWelcomeCoupon(context)
            && AppPrefs.isSegmentRegistered(context)
            && (!AppPrefs.hasOcpfUpdateSuccess(context) || AppPrefs.isOcpfUpdateSuccess(context))) {

            val responseCallback = object : ResponseCallback() {
                override fun onResponse(ret: Any?, data: Any?, status: String) {
                    if (status != "OK") {
                        // 内部エラー
                        val errorTitle = context.getString(R.string.dialog_initialize_err_title)
                        val errorMessage = context.getString(R.string.dialog_initialize_err_message)
                        DialogHelper.showDialog(context, errorTitle, errorMessage)
                    } else {
                        getProgressBar()?.incrementProgressBy(15)
                        // gotoNext runs before callback(true). It only starts the banner check,
                        // and the next screen opens later, when that page reports.
                        gotoNext(context, ret)
                        callback(true)
                    }
                }
            }

            AppMenuSync(context, responseCallback).apply {
                requestMenus()
            }
            Log.d(TAG, "getMenuAndGo() End")

        } else {
            // Calls back false without a request whenever any condition fails; when the update
            // flag is still false, this is the held-back case.
            callback(false)
        }
    }
}
