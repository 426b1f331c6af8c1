/*
 * Drives the home screen from onStart, which empties the grid and calls getContents. The contents
 * reply is split by contentParameter1 into per-kind lists. After that, setupPromotionBanner
 * fetches the install date for the promotion image and the coupon request starts; its onSuccess
 * turns available coupons into rows, and setCouponData interleaves them with the ads banners in
 * ocpfContentsList, the list ContentAdapter shares. Alongside this, setWebView loads the member
 * banner, whose getMemberInfo script result switches between the member and non-member controls,
 * and displayAdsOverlay may show an overlay ad. couponLoaded, set when the coupon request succeeds
 * or fails, gates the banner touches, the point button and the install dialog, and onStop clears
 * every list and cancels pending requests, so each start rebuilds from an empty state.
 */
package jp.co.norvania.app.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import jp.co.norvania.app.R
import jp.co.norvania.app.StringListener
import jp.co.norvania.app.ValueListener
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.adapter.ContentAdapter
import jp.co.norvania.app.CouponUsersCallback
import jp.co.norvania.app.callback.ResponseCallback
import jp.co.norvania.app.data.AdsData
import jp.co.norvania.app.data.ContentDetail
import jp.co.norvania.app.data.ContentsData
import jp.co.norvania.app.data.CouponUsersData
import jp.co.norvania.app.util.AdsDateHelper
import jp.co.norvania.app.util.AnalyticsTracker
import jp.co.norvania.app.util.DialogHelper
import jp.co.norvania.app.util.HttpRequester
import jp.co.norvania.app.util.ServerClock
import jp.co.norvania.app.util.TokenFetcher
import jp.co.norvania.app.view.SpacingItemDecoration
import jp.co.norvania.app.web.AdTapReporter
import jp.co.norvania.app.web.UserInstFetcher
import jp.co.norvania.app.image.ImageLoadTask
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.renriza.ocpf.sdk.data.ErrorData
import jp.co.renriza.ocpf.sdk.data.ErrorDetail
import jp.co.renriza.ocpf.sdk.task.QueryTask
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * アプリの起動後に表示するトップ画面フラグメント
 */
class TopScreenFragment : TopFragment(), CouponUsersCallback, StringListener, ValueListener<ContentDetail> {
    /**
     * アクティビティ
     */
    private lateinit var topActivity: TopActivity

    /**
     * ファンデーション広告のアダプタ
     */
    private lateinit var homeContentsRVAdapter: ContentAdapter

    /**
     * ファンデーション広告リスト (バナーMEMBER_INFO)
     */
    private lateinit var ocpfMemberInfoList: MutableList<ContentDetail>

    /**
     * ファンデーション広告リスト (バナーPROMOTION_BANNER)
     */
    private lateinit var ocpfPromotionBannerList: MutableList<ContentDetail>

    /**
     * ファンデーション広告リスト (バナーPROMOTION_BANNER_OFF)
     */
    private lateinit var ocpfPromotionBannerOffList: MutableList<ContentDetail>

    /**
     * ファンデーション広告リスト (クーポンバナー)
     */
    private lateinit var ocpfCouponBannerList: MutableList<ContentDetail>

    /**
     * ファンデーション広告リスト (外部広告バナー)
     */
    private lateinit var ocpfAdsBannerList: MutableList<ContentDetail>

    /**
     * ファンデーション広告リスト (バナー)
     */
    private lateinit var ocpfContentsList: MutableList<ContentDetail>

    /**
     * ファンデーション広告リスト (POINT_BUTTON)
     */
    private lateinit var ocpfPointButtonList: MutableList<ContentDetail>

    /**
     * ファンデーション広告リスト (CAMPAIGN_BANNERS)
     */
    private lateinit var ocpfCampaignBannersList: MutableList<ContentDetail>

    /**
     * プロモーションバナー（遊べるクーポン）のインストール日時取得タスク
     */
    private var promotionBannerTask: UserInstFetcher? = null

    /**
     * 外部広告バナータップ時のタスク
     */
    private var memberBannerTask: AdTapReporter? = null

    /**
     * ファンデーションコンテンツのキュー
     */
    private var contentsRequest: QueryTask? = null

    /**
     * プログレスダイアログ
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * 会員フラグ
     */
    private var isMember = false

    /**
     * クーポン取得終了フラグ
     */
    private var couponLoaded = false

    // When member
    private fun setMemberStage(stage: String) {
        // Looked up through the nullable view, so a script result that arrives after the view is
        // destroyed changes nothing; the text comes from the menber_stage format string.
        val memberStageView = view?.findViewById<TextView>(R.id.member_stage)
        memberStageView?.let {
            memberStageView.text = getString(R.string.menber_stage, stage)
            // The stage is matched against localized string resources. An unknown stage still sets
            // the text but leaves the background as it was.
            when (stage) {
                getString(R.string.normal_stage) -> requireView().findViewById<TextView>(R.id.member_stage)
                        ?.setBackgroundResource(R.drawable.rounded_normal_balck_textview)
                getString(R.string.special_stage) -> requireView().findViewById<TextView>(R.id.member_stage)
                        ?.setBackgroundResource(R.drawable.rounded_special_cyan_textview)
                getString(R.string.royal_stage) -> requireView().findViewById<TextView>(R.id.member_stage)
                        ?.setBackgroundResource(R.drawable.rounded_royal_blue_textview)
                else -> {
                }
            }
        }
    }

    /**
     * This swallows every exception the overlay coroutine throws, so a failed fetch or parse ends
     * silently without reaching the default handler.
     */
    class ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    /**
     * オーバーレイ広告の表示
     *
     */

    private fun displayAdsOverlay() {
        // onStart calls this only when AppPrefs.isAppInstalled is false. Because onSuccess resets
        // that flag to false, a start on which it was true skips the overlay, and later starts
        // consider it again.
        Log.d(TAG, "displayAdsOverlay() Start")

        // 広告のJSONを読み込み
        GlobalScope.launch(ExceptionHandler()) {
            // The fetch runs on Dispatchers.Default inside asyncAdsOverlay, and parsing and dialog
            // work are moved back onto the UI thread.
            launch {
                // Suspends until the whole response body has been read into one string.
                val responseJson = asyncAdsOverlay("https://contents.example/mk2/resources/json/ads_v2.json")
                (context as Activity).runOnUiThread({
                    try {
                        // The body must be a top-level JSON array of ad entries; an object or
                        // malformed JSON throws and is caught below, so no overlay appears.
                        val responseList = Gson().fromJson<Array<AdsData?>>(responseJson, Array<AdsData?>::class.java)

                        // 表示する広告コンテンツを選定
                        for (data in responseList) {
                            // Mode "one" needs exactly one ad, and the two split layouts need
                            // exactly two, while entries with other modes pass these checks. A
                            // null entry throws here and ends the selection with no overlay.
                            if (data!!.displayed_mode == "one" && data.ads.size != 1) {
                                continue
                            }
                            if (data.displayed_mode == "left_and_right" && data.ads.size != 2) {
                                continue
                            }
                            if (data.displayed_mode == "up_and_down" && data.ads.size != 2) {
                                continue
                            }

                            // The helper is rebuilt, and the stored day date read again, for each
                            // entry that passes the ad-count checks, with date_format as the
                            // pattern.
                            val adsDateHelper = AdsDateHelper.factory.create(getString(R.string.date_format))
                            val strDayDate = AppPrefs.getAdsDayDate(context)
                            adsDateHelper.setDayDate(strDayDate)

                            // その日に一度も広告表示が行われていなければ表示
                            // 表示可能期間内であれば表示
                            if (adsDateHelper.isDayChanged() &&
                                adsDateHelper.isWithinPeriod(data.display_start_date, data.display_end_date)) {
                                // Only the first entry that passes is shown.
                                showAdsDialogOf(adsDateHelper, data)
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // JSONのパース時に例外が発生したが、何もしない
                        println(e.message)
                    }
                })
            }.join()
        }
        // The coroutine is not awaited, so this logs before the ads JSON has been fetched.
        Log.d(TAG, "displayAdsOverlay() End")
    }

    /**
     * オーバーレイ広告ダイアログの表示
     */
    private fun showAdsDialogOf(adsDateHelper: AdsDateHelper, data: AdsData) {
        val adsDialog = AdsDialogFragment.createInstance(data, this)
        adsDialog.show(topActivity.supportFragmentManager, "AdsDialogFragment")
        // Storing today's date is what makes isDayChanged fail for the rest of the day, so the
        // overlay appears at most once a day.
        AppPrefs.setAdsDayDate(topActivity, adsDateHelper.getCurrentDate())
    }

    /**
     * コンテンツの設定 - クーポンバナー+外部広告バナー
     */
    private fun setCouponData() {
        Log.d(TAG, "setCouponData() Start")
        // Both sizes are read before anything changes, and their sum becomes the number of grid
        // slots: one per coupon row and one per ads banner.
        val ocpfCouponBannerSize = ocpfCouponBannerList.size
        val ocpfAdsBannerSize = ocpfAdsBannerList.size

        Log.d(TAG, "ocpfCouponBannerList.size = $ocpfCouponBannerSize")
        Log.d(TAG, "ocpfAdsBannerList.size = $ocpfAdsBannerSize")

        // クーポンバナーと外部広告バナーの空の時は処理しない
        if (ocpfCouponBannerSize == 0 && ocpfAdsBannerSize == 0) {
            // Nothing is cleared or notified in this case, and the recycler view stays GONE.
            return
        }

        // スマートコンテンツのリストをシャッフル
        Collections.shuffle(ocpfCouponBannerList)
        // Shuffling in place reorders the source lists themselves, so the grid order differs each
        // time this runs.
        Collections.shuffle(ocpfAdsBannerList)

        // スマートコンテンツの表示サイズの生成
        val ocpfContentsSize = ocpfCouponBannerSize + ocpfAdsBannerSize
        Log.d(TAG, "ocpfContentsSize = $ocpfContentsSize")

        // The shared list is emptied first, so each call lays out the grid from scratch instead of
        // appending to the previous result.
        ocpfContentsList.clear()

        // Every slot starts as a placeholder ContentDetail. The loops below overwrite slots by
        // index, and a slot counts as free while its contentParameter1 is null or empty.
        for (i in 1..ocpfContentsSize) {
            // A slot that stays a placeholder has no image path, so ContentAdapter shows the
            // default tile for it. onContentClicked ignores a tap on it, because it is neither an
            // ads banner nor a coupon row.
            ocpfContentsList.add(ContentDetail())
        }

        // クーポンバナーと外部広告バナーを交互に挿入
        if (ocpfCouponBannerSize > ocpfAdsBannerSize) {
            // With more coupons than ads, ads take the odd slots and coupons fill every remaining
            // one. For example, 3 coupons and 2 ads give coupon, ad, coupon, ad, coupon, and 4
            // coupons with 1 ad give coupon, ad, coupon, coupon, coupon.
            var ocpfContentsIndex = 0
            var ocpfCouponBannerListIndex = 0
            // Starting at 1 puts ads on indices 1, 3, 5 and so on, so in this branch the grid
            // always opens with a coupon.
            var ocpfAdsBannerListIndex = 1
            for (adsData in ocpfAdsBannerList) {
                try {
                    // The highest index used, twice the ads count minus one, stays below the slot
                    // count because coupons outnumber ads.
                    ocpfContentsList[ocpfAdsBannerListIndex] = adsData
                } catch (e: Exception) {
                    Log.d(TAG, e.toString())
                }
                ocpfAdsBannerListIndex += 2
            }
            // Replacing elements with set() is not a structural change, so assigning into
            // ocpfContentsList while iterating it does not throw. contentData is the element read
            // before the assignment.
            for (contentData in ocpfContentsList) {
                // Coupon rows carry the coupon user id and ad rows their banner type in
                // contentParameter1, so only placeholders match here.
                if (contentData.contentParameter1 == null || contentData.contentParameter1.isEmpty()) {
                    try {
                        // The placeholders left are exactly the slots no ad took, as many as there
                        // are coupons, so the coupon index ends on the last coupon. The catch only
                        // logs and leaves the placeholder if an index ever falls outside.
                        ocpfContentsList[ocpfContentsIndex] = ocpfCouponBannerList[ocpfCouponBannerListIndex]
                    } catch (e: Exception) {
                        Log.d(TAG, e.toString())
                    }
                    ocpfCouponBannerListIndex++
                }
                // This index moves on for every slot, filled or not, so it always names the slot
                // that contentData came from.
                ocpfContentsIndex++
            }
        } else {
            // When ads are at least as many as coupons, coupons take the even slots from 0 and ads
            // fill the rest. For example, 2 coupons and 3 ads give coupon, ad, coupon, ad, ad, and
            // 2 of each give coupon, ad, coupon, ad; with no coupons, every slot is an ad.
            var ocpfContentsIndex = 0
            var ocpfAdsBannerListIndex = 0
            var ocpfCouponBannerIndex = 0

            for (couponBannerData in ocpfCouponBannerList) {
                try {
                    // The highest index used, twice the coupon count minus two, fits because
                    // coupons do not outnumber ads.
                    ocpfContentsList[ocpfCouponBannerIndex] = couponBannerData
                } catch (e: Exception) {
                    Log.d(TAG, e.toString())
                }
                ocpfCouponBannerIndex += 2
            }
            for (contentData in ocpfContentsList) {
                if (contentData.contentParameter1 == null || contentData.contentParameter1.isEmpty()) {
                    try {
                        // The gaps left after the coupons are exactly as many as the ads, so the
                        // shuffled ads fill them in order with none left over.
                        ocpfContentsList[ocpfContentsIndex] = ocpfAdsBannerList[ocpfAdsBannerListIndex]
                    } catch (e: Exception) {
                        Log.d(TAG, e.toString())
                    }
                    ocpfAdsBannerListIndex++
                }
                ocpfContentsIndex++
            }
        }

        // The adapter holds this same list object, so notifying is enough, and the grid is
        // revealed only here.
        homeContentsRVAdapter.notifyDataSetChanged()
        // Looked up through the nullable view, so a coupon reply that arrives after the view is
        // destroyed still rebuilds the list but reveals nothing.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.home_contents_recycler_view)
        recyclerView?.visibility = View.VISIBLE
        Log.d(TAG, "setCouponData() End")
    }

    /**
     * 遊べるクーポン
     */
    private fun setupPromotionBanner() {
        // ファンデーションコンテンツのプロモーションバナーが存在しない場合はデフォルト画像を設定
        if (ocpfPromotionBannerList.size == 0) {
            // With no PROMOTION_BANNER entry, the fallback image is shown and no install-date
            // fetch is made.
            requireView().findViewById<ImageView>(R.id.promotion_game_webview)!!.setImageResource(R.drawable.banner_bottom_noimage)
        } else {
            // プロモーションバナーが存在する場合は、イメージの設定
            promotionBannerTask = UserInstFetcher(topActivity, object : ResponseCallback() {
                // A cancelled fetch leaves the promotion image as it was.
                override fun onCancel() {
                }

                override fun onResult(result: String?) {
                    // A null result skips everything, so the image keeps whatever it showed
                    // before.
                    if (result != null) {
                        // A non-OK status leaves mins at 0, which selects the PROMOTION_BANNER_OFF
                        // image.
                        var mins: Long = 0
                        try {
                            val json = JSONObject(result)
                            val status = json.getString("status")
                            if (status == "OK") {
                                val instDate = json.getLong("instDate")
                                val nowDate = json.getLong("nowDate")
                                // The server time stored here is what the banner click handler and
                                // the coupon availability checks read later.
                                ServerClock.setServerTime(nowDate)
                                // This is kept in the companion object so it outlives the
                                // instance, including across the new TopScreenFragment that the "top"
                                // link creates.
                                TopScreenFragment.instDate = instDate
                                // For example, nowDate 200000 and instDate 20000 give 3000
                                // minutes, which selects PROMOTION_BANNER, while instDate 100000
                                // and nowDate 160000 give 1000 minutes and select
                                // PROMOTION_BANNER_OFF.
                                mins = (nowDate - instDate) / 60
                            }
                        } catch (e: JSONException) {
                            // Text that is not JSON, a reply without status, or an OK reply
                            // without instDate or nowDate lands here; it shows the initialization
                            // error and loads no image.
                            topActivity.showMessageDialog(topActivity, topActivity.getString(R.string.dialog_initialize_err_title), topActivity.getString(R.string.dialog_initialize_err_message))
                            return
                        }
                        val task = ImageLoadTask(view?.findViewById<ImageView>(R.id.promotion_game_webview))
                        //　インストール日時から2日を経過している場合はPROMOTION_BANNERを、
                        //　経過していない場合はPROMOTION_BANNER_OFFの画像を取得
                        if (mins >= 2880) {
                            // リストが空の場合はイメージを設定しない
                            if (ocpfPromotionBannerList.size == 0) return
                            // Only the first entry of each kind is used; further PROMOTION_BANNER
                            // or PROMOTION_BANNER_OFF entries from the contents reply are ignored.
                            task.execute(ocpfPromotionBannerList[0].contentImagePath)
                        } else {
                            if (ocpfPromotionBannerOffList.size == 0) return
                            task.execute(ocpfPromotionBannerOffList[0].contentImagePath)
                        }
                    }
                }
            })
            // The task is kept in promotionBannerTask so onStop can cancel it.
            promotionBannerTask?.fetchUserInst()
        }
    }

    /**
     * ファンデーション広告表示の取得
     */
    private fun getContents() {
        Log.d(TAG, "getContents() Start")
        // The task is kept in contentsRequest so onStop can cancel it; the listener receives the
        // parsed ContentsData together with the status.
        contentsRequest = TaskDispatcher().startQuery(topActivity, ContentsData::class.java, "contents",
                object : TaskDispatcher.QueryListener {
                    override fun onQueryResult(data: Any?, errorCode: Any?, status: String?) {
                        // 取得終了前に既にView閉じられていればクーポン取得処理は実施しない
                        if (isRemoving) return
                        // Statuses other than "OK" are dropped without feedback.
                        when(status) {
                            "OK" -> {
                                data as ContentsData
                                for (contentData in data.contentData) {
                                    // Entries are sorted by contentParameter1. A null value skips
                                    // the entry through ?.let, and a value not listed reaches the
                                    // else branch, which leaves let without adding anything.
                                    val detail = contentData.contentDetail
                                    Log.d(TAG, "[" + detail.contentParameter1 + "]")

                                    // ファンデーション広告表示バナーリストに追加
                                    // リストに追加する際には条件チェックを行う
                                    detail.contentParameter1?.let { parameter ->
                                        val list = when(parameter) {
                                            "PROMOTION_BANNER_OFF" -> ocpfPromotionBannerOffList
                                            "MEMBER_INFO" -> ocpfMemberInfoList
                                            "PROMOTION_BANNER" -> ocpfPromotionBannerList
                                            "TOP_BANNERS" -> {
                                                // 外部広告バナーの表示数は設定値まで
                                                if (ocpfAdsBannerList.size >= Integer.parseInt(getString(R.string.ads_max_size))) {
                                                    // Ads banners beyond ads_max_size are skipped.
                                                    // return@let leaves only this entry, and the loop
                                                    // goes on.
                                                    return@let
                                                }
                                                // For example, with ads_max_size set to 5, the first
                                                // five TOP_BANNERS entries in reply order are kept
                                                // and any later ones are dropped; shuffling happens
                                                // only later, in setCouponData.
                                                ocpfAdsBannerList
                                            }
                                            "CAMPAIGN_BANNERS" -> ocpfCampaignBannersList
                                            "POINT_BUTTON" -> {
                                                // POINT_BUTTON entries go into their own list here,
                                                // and the branch then leaves let, so the common add
                                                // at the end never runs for them.
                                                ocpfPointButtonList.add(detail)
                                                with(detail) {
                                                    // Both the plain and the percent-encoded forms are
                                                    // rewritten, so a path embedded in a query parameter
                                                    // also moves to /mk2/. The rewritten URL is the one
                                                    // stored and later opened.
                                                    contentUrl = contentUrl.replace("/mk/", "/mk2/")
                                                    contentUrl = contentUrl.replace("%2Fmk%2F", "%2Fmk2%2F")
                                                }
                                                Log.d(TAG, "top_banner_url = ${detail.contentUrl}" )
                                                // Each POINT_BUTTON entry overwrites this
                                                // preference, so the last one in the reply is the
                                                // one saved, while the point button and the install
                                                // dialog use the first entry of ocpfPointButtonList.
                                                AppPrefs.setPointMemberUrl(topActivity, detail.contentUrl)
                                                return@let
                                            }
                                            else -> {
                                                return@let
                                            }
                                        }
                                        // list is the kind-specific list chosen above, and the
                                        // object added is the same one that detail names.
                                        list.add(contentData.contentDetail)
                                    }
                                }

                                // プロモーションバナーの設定
                                setupPromotionBanner()

                                // The coupon request starts only after the banner lists are
                                // filled, since setCouponData merges coupons with
                                // ocpfAdsBannerList.
                                CouponUsersCallback.CouponUsersLoader.loadCouponUsers(this@TopScreenFragment, topActivity, "couponUsers")
                            }
                        }
                    }
                })
        Log.d(TAG, "getContents() End")
    }

    /**
     * WebViewに表示するURLを設定
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        Log.d(TAG, "setWebView() Start")

        // WebViewに表示するURLを設定
        val userId = PreferenceHelper.getUserId(topActivity)
        // The link handlers below capture the token and advertising id read here and reuse them
        // for every link, while the user id is read again each time a link is built.
        val token = TokenFetcher.fetchToken(topActivity)
        val advertisingId = AppPrefs.getAdvertisingId(topActivity)

        val formatUrl = "https://contents.example/mk2/jsp/pointMember/banner?uid=%s&hkey=%s&rdid=%s"
        // String.format fills the three %s slots in order; a null value would appear as the text
        // null in the query.
        var ocpfUrl = String.format(formatUrl, userId, token, advertisingId)

        val memberView = requireView().findViewById<WebView>(R.id.member_info_webview)!!
        // A new client replaces the old one on every call, so each start installs callbacks bound
        // to this fragment instance.
        memberView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after every finished page, including the error page and pages reached
                // through links. evaluateJavascript delivers the result JSON-encoded, so a string
                // arrives in double quotes, which the trim strips. A page without getMemberInfo,
                // such as the error page, yields null and shows the non-member panel.
                view?.evaluateJavascript("getMemberInfo()", ValueCallback<String> { ret ->
                    val memberInfo = ret.trim { it == '\"' }
                    // For example, a script result of true:Gold trims to that text, counts as a
                    // member and passes Gold to setMemberStage. Because the prefix test runs on
                    // the lowercased text, TRUE:Gold counts too, while false or null counts as a
                    // non-member.
                    isMember = memberInfo.lowercase().startsWith("true")
                    val memberStageView = this@TopScreenFragment.view?.findViewById<TextView>(R.id.member_stage)
                    // The stage badge and the point button follow membership, and the non-member
                    // panel always takes the opposite visibility.
                    memberStageView?.visibility = if (isMember) View.VISIBLE else View.GONE

                    val pointButton = this@TopScreenFragment.view?.findViewById<ImageButton>(R.id.home_point_member)
                    pointButton?.visibility = if (isMember) View.VISIBLE else View.GONE

                    val notMember = this@TopScreenFragment.view?.findViewById<ConstraintLayout>(R.id.information_group_member)
                    notMember?.visibility = if (isMember) View.GONE else View.VISIBLE
                    if (isMember) {
                        // For a member the value must hold a colon with the stage after it, as in
                        // true:<stage>.
                        setMemberStage(memberInfo.split(":")[1])
                    }
                })
            }
            // This overload serves API levels below 23 and the WebResourceRequest one serves 23
            // and above, so both load the same error page.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                this@TopScreenFragment.view?.findViewById<WebView>(R.id.member_info_webview)?.loadUrl("file:///android_asset/error.html")
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            // From API 23 this callback also fires for failed subresources, so one failed image or
            // script replaces the whole banner with the error page.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                this@TopScreenFragment.view?.findViewById<WebView>(R.id.member_info_webview)?.loadUrl("file:///android_asset/error.html")
                super.onReceivedError(view, request, error)
            }

            // This overload runs on API 24 and above, and the String overload below runs on older
            // versions, so the two bodies must be kept in step. Returning true means the app
            // handled the link, and false lets the WebView load it itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The default is not called: it hands the link to the String overload below, which
                // would run it a second time.
                val url = request.url.toString()
                // Any other scheme falls through to the final return false, so ordinary links,
                // including those to other hosts, load inside this WebView.
                if (url.startsWith("app-private:")) {
                    val uri = request.url
                    // The host names the action. A URI without the double slash after the scheme
                    // is opaque and has a null host, so it is consumed with no action.
                    val host = uri.host
                    val path: String? = uri.path
                    // getQueryParameter returns the url parameter decoded, so a percent-encoded
                    // target arrives as a plain address; it returns null when the parameter is
                    // absent.
                    var queryParameter = uri.getQueryParameter("url")
                    if (host != null) {
                        when (host) {
                            "top" -> {
                                // A brand new home fragment is shown, so its lists, flags and
                                // coupon state all start over.
                                topActivity.showFragment(newInstance(), "Top", false)
                            }
                            "browser" -> {
                                // A missing url parameter returns false, which hands the
                                // app-private URL back to the WebView to load.
                                if (queryParameter == null) return false
                                // Opens the decoded target in another app through an ACTION_VIEW
                                // intent rather than inside this WebView.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(queryParameter)))
                            }
                            "couponlist" -> {
                                // When fragmentManager is null, the ?. calls skip the whole
                                // transaction; addToBackStack lets Back return to the home screen.
                                val ct = fragmentManager?.beginTransaction()
                                ct?.replace(R.id.content_frame, CouponListFragment.newInstance(), "CouponList")
                                ct?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                ct?.addToBackStack(null)
                                ct?.commit()
                            }
                            "webview" -> {
                                if (queryParameter == null) return false
                                // The user id, token and advertising id are appended only for
                                // /hkey/ paths whose scheme and host match formatUrl. They are
                                // never added to a URL on another host.
                                if (path != null && path.contains("/hkey/") && isSameOrigin(queryParameter, formatUrl)) {
                                    // The /hkey/ test above reads the path of the app-private link
                                    // itself, while isSameOrigin checks only the scheme and host
                                    // of the target; the user id is read again here.
                                    val id = PreferenceHelper.getUserId(topActivity)
                                    // For example, a target that already holds ?x=1 gets &uid=,
                                    // &hkey= and &rdid= appended after it, while a target with no
                                    // query gets ? before uid.
                                    queryParameter = String.format("%s%suid=%s&hkey=%s&rdid=%s", queryParameter, if (queryParameter.contains("?")) "&" else "?", id, token, advertisingId)
                                }
                                val webFragment = WebViewFragment()
                                val args = Bundle()
                                webFragment.arguments = args
                                args.putString("url", queryParameter)
                                // A path containing "uid" shows the user id on the next screen and
                                // adds the fragment without a tag. Any other path tags it
                                // "WebView".
                                if (path != null && path.contains("uid")) {
                                    args.putInt("user_id_visible", View.VISIBLE)
                                    val ct = fragmentManager?.beginTransaction()
                                    ct?.replace(R.id.content_frame, webFragment)
                                    ct?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    ct?.addToBackStack(null)
                                    ct?.commit()
                                } else {
                                    args.putInt("user_id_visible", View.GONE)
                                    val ct = fragmentManager?.beginTransaction()
                                    ct?.replace(R.id.content_frame, webFragment, "WebView")
                                    ct?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    ct?.addToBackStack(null)
                                    ct?.commit()
                                }
                            }
                            else -> return true
                        }
                    }
                    // Unknown hosts, and URLs with no host, are consumed without any action.
                    return true
                }
                return false
            }

            // This carries the same app-private routing as the overload above, for API levels
            // below 24.
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The base result is discarded, so routing depends only on the checks below.
                super.shouldOverrideUrlLoading(view, url)
                if (url.startsWith("app-private:")) {
                    // This overload gets only the raw string, so it parses the Uri itself before
                    // reading the host, the path and the url parameter.
                    val uri = Uri.parse(url)
                    val host = uri.host
                    val path: String? = uri.path
                    var queryParameter = uri.getQueryParameter("url")
                    if (host != null) {
                        when (host) {
                            "top" -> {
                                topActivity.showFragment(newInstance(), "Top", false)
                            }
                            "browser" -> {
                                if (queryParameter == null) return false
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(queryParameter)))
                            }
                            "couponlist" -> {
                                val ct = fragmentManager?.beginTransaction()
                                ct?.replace(R.id.content_frame, CouponListFragment.newInstance(), "CouponList")
                                ct?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                ct?.addToBackStack(null)
                                ct?.commit()
                            }
                            "webview" -> {
                                if (queryParameter == null) return false
                                // Appends the same three values as the newer overload, using the
                                // token and advertising id captured when setWebView ran.
                                if (path != null && path.contains("/hkey/") && isSameOrigin(queryParameter, formatUrl)) {
                                    val id = PreferenceHelper.getUserId(topActivity)
                                    queryParameter = String.format("%s%suid=%s&hkey=%s&rdid=%s", queryParameter, if (queryParameter.contains("?")) "&" else "?", id, token, advertisingId)
                                }
                                val webFragment = WebViewFragment()
                                val args = Bundle()
                                webFragment.arguments = args
                                args.putString("url", queryParameter)
                                if (path != null && path.contains("uid")) {
                                    args.putInt("user_id_visible", View.VISIBLE)
                                    val ct = fragmentManager?.beginTransaction()
                                    ct?.replace(R.id.content_frame, webFragment)
                                    ct?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    ct?.addToBackStack(null)
                                    ct?.commit()
                                } else {
                                    args.putInt("user_id_visible", View.GONE)
                                    val ct = fragmentManager?.beginTransaction()
                                    ct?.replace(R.id.content_frame, webFragment, "WebView")
                                    ct?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    ct?.addToBackStack(null)
                                    ct?.commit()
                                }
                            }
                            else -> return true
                        }
                    }
                    return true
                }
                return false
            }
        }

        requireView().findViewById<WebView>(R.id.member_info_webview)!!.settings.loadsImagesAutomatically = true

        // Zoom is turned off, so pinch gestures do not scale the banner page.
        requireView().findViewById<WebView>(R.id.member_info_webview)!!.settings.setSupportZoom(false)
        // JavaScript is enabled before loadUrl at the end, so the first load can already answer
        // the getMemberInfo call made in onPageFinished.
        requireView().findViewById<WebView>(R.id.member_info_webview)!!.settings.javaScriptEnabled = true
        // resumeTimers resumes layout, parsing and JavaScript timers for all WebViews in the
        // process, not only this one.
        requireView().findViewById<WebView>(R.id.member_info_webview)!!.resumeTimers()

        // Returning true consumes the touch so the page never sees it. Until coupons are loaded
        // every touch is swallowed, and non-members get the install dialog on lift instead of the
        // page link.
        requireView().findViewById<WebView>(R.id.member_info_webview)!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // The analytics event is sent before the checks below, so a lift is counted
                    // even when the touch is swallowed.
                    AnalyticsTracker.sendEvent(context, "HOME", "TAP", "TOP_BANNER")
                }
                if (!couponLoaded) {
                    return true
                }
                if (!isMember) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Only the lift opens the dialog, so one tap shows one dialog rather than
                        // one per touch event.
                        showInstDialog()
                    }
                    return true
                }
                // For members, false lets the event through, so the page handles its own links and
                // scrolling.
                return false
            }
        })

        // バージョンコードを取得
        try {
            val packageManager = topActivity.packageManager
            val packageInfo = packageManager.getPackageInfo(topActivity.packageName, PackageManager.GET_ACTIVITIES)
            val versionCode: Long =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // 28以上（Android9以上）なら long型のバージョンコードを使用
                        packageInfo.longVersionCode
                    } else {
                        // 27以下（Android8以下）なら int型のバージョンコードを long型に変換し使用
                        packageInfo.versionCode.toLong()
                    }
            // For example, a URL already holding "?uid=..." gets
            // "&platform=android&version=<code>" appended, so it keeps a single "?".
            ocpfUrl += (if (ocpfUrl.contains("?")) "&platform=android&version=" else "?platform=android&version=") + versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package lookup fails, the banner URL is loaded without platform and version.
            e.printStackTrace()
        }
        // クエリにはユーザーIDとキーが含まれるためログには出さない
        Log.d(TAG, "ocpfUrl = " + ocpfUrl.substringBefore("?"))

        // Loading starts only here, once the client, the settings and the touch handler are all in
        // place.
        requireView().findViewById<WebView>(R.id.member_info_webview)!!.loadUrl(ocpfUrl)
        Log.d(TAG, "setWebView() End")
    }

    private fun isDialogNotShowing(): Boolean {
        // A dialog that was never created counts as not showing.
        return !(progressDialog?.isShowing ?: false)
    }

    /**
     * Compares only scheme and host, both regardless of case; port and path are ignored, and a
     * target without a host never matches. For example, a target on the same host over https with
     * any path matches formatUrl, while the same host over http does not.
     */
    private fun isSameOrigin(url: String, baseUrl: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse(baseUrl)
        return target.host != null &&
                target.scheme.equals(base.scheme, ignoreCase = true) &&
                target.host.equals(base.host, ignoreCase = true)
    }

    /**
     * インストールしていなかった場合のダイアログ
     */
    private fun showInstDialog() {
        // Both checks apply to every caller, including the non-member touch and the info panel.
        if (ocpfPointButtonList.size == 0) return
        if (!couponLoaded) return
        // The first POINT_BUTTON entry supplies the URL, after getContents rewrote any /mk/ path
        // in it to /mk2/.
        val url = ocpfPointButtonList[0].contentUrl
        val dialog = InstallMsgDialogFragment.newInstance(url, this)
        dialog.show(topActivity.supportFragmentManager, "InstDialogFragment")
    }

    private suspend fun asyncAdsOverlay(url: String?): String {
        return withContext(Dispatchers.Default) {
            val httpRequester = HttpRequester()
            // The connect and socket timeouts come from string resources parsed as integers; a
            // non-numeric value throws before any request is made.
            httpRequester.fetchUrl(url,
                    getString(R.string.timeout_connect).toInt(), getString(R.string.timeout_socket).toInt())
            return@withContext httpRequester.responseStream.toString()
        }
    }

    /**
     * Opens whatever string arrives through StringListener as a URL, in another app through
     * ACTION_VIEW.
     */
    override fun onResult(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Routes a tapped tile by its kind. An ads banner reports the tap and opens its link only on
     * an OK reply, a coupon row opens the coupon detail screen, and any other tile, such as a
     * placeholder, does nothing.
     */
    override fun onContentClicked(contentDetail: ContentDetail) {

        // リストに表示されたコンテンツからクリックされたコンテンツを指定
        val url = contentDetail.contentUrl
        // コンテンツ種別をチェック
        val insertLayout = contentDetail.contentParameter1
        // クーポンの詳細を確認のため
        val couponUserDetail = contentDetail.couponUserDetail

        // 外部広告バナーの場合
        if (insertLayout.equals("TOP_BANNERS")) {
            // Captured before the request, so the callback builds the link with this banner's
            // product value.
            val contentParameter4 = contentDetail.contentParameter4

            // The progress dialog covers the wait and is dismissed in the callback, or by onStop
            // if the screen goes away first.
            showProgressDialog()
            memberBannerTask = AdTapReporter(topActivity, object : ResponseCallback() {
                // Nothing is dismissed on cancel here; onStop dismisses the dialog when it cancels
                // the task.
                override fun onCancel() {
                }

                override fun onResult(result: String?) {
                    // The dialog is dismissed for every result, before the status is checked.
                    progressDialog?.dismiss()
                    // The user id and advertising id are read when the reply arrives, not when the
                    // tile was tapped.
                    val id = PreferenceHelper.getUserId(topActivity)
                    val advertisingId = AppPrefs.getAdvertisingId(topActivity)
                    // The result has the form <url>?uniqid=<id>&rdid=<advertising
                    // id>&appproduct=<contentParameter4>&apptype=banner.
                    val bannerUrl = String.format("%s?uniqid=%s&rdid=%s&appproduct=%s&apptype=%s",
                                    url, id, advertisingId, contentParameter4, "banner")
                    // The link is built before the reply is checked but opened only on an OK
                    // status.
                    if (result != null) {
                        try {
                            val json = JSONObject(result)
                            val status = json.getString("status")
                            // A status other than "OK" opens nothing and shows no error.
                            if (status == "OK") {
                                // アナリティクス
                                AnalyticsTracker.sendEvent(getContext(), "HOME",
                                        "TAP",
                                        String.format(Locale.JAPAN, "banner_%s", contentParameter4))
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl)))
                            }
                        } catch (e: JSONException) {
                            // A response that is not valid JSON shows the error dialog with code
                            // 200, and a null result below shows code 500.
                            val error = ErrorData()
                            val detail = ErrorDetail()
                            detail.code = 200
                            error.error = detail
                            DialogHelper.showErrorDialog(topActivity, error)
                        }
                    } else {
                        val error = ErrorData()
                        val detail = ErrorDetail()
                        detail.code = 500
                        error.error = detail
                        DialogHelper.showErrorDialog(topActivity, error)
                    }
                }
            })
            // The report is sent with the banner's own content URL; the browser opens only from
            // the callback above.
            memberBannerTask?.reportTap(url, false)
        } else if (couponUserDetail != null) {
            // Only coupon rows built in onSuccess carry a CouponUserDetail, so this branch never
            // runs for ads banners or placeholders.
            val couponDetailFragment = CouponDetailFragment()
            val args = Bundle()
            // クーポン詳細画面に渡すクーポン情報
            args.putSerializable("Coupon", couponUserDetail)
            couponDetailFragment.arguments = args
            // The detail fragment replaces this one in content_frame and goes on the back stack,
            // so Back returns to the grid. This fragment's onStop clears the lists, and onStart
            // rebuilds them on return.
            val ct = fragmentManager?.beginTransaction()
            ct?.replace(R.id.content_frame, couponDetailFragment, "CouponDetail")
            ct?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ct?.addToBackStack(null)
            ct?.commit()
            // For example, coupon 42 is reported with the label HOME_COUPONS_42.
            AnalyticsTracker.sendEvent(context, "HOME", "TAP",
                    String.format(Locale.JAPAN, "HOME_COUPONS_%d", couponUserDetail.couponId))
        }
    }

    /**
     * Receives the reply to the coupon request that getContents starts. It builds a row for each
     * available coupon, stores the badge count, then merges the rows with the ads banners.
     */
    override fun onSuccess(couponUsersData: CouponUsersData) {
        Log.d(TAG, "onCouponListDataAvailable() Start")
        // A reply that arrives after the fragment is detached is dropped, and couponLoaded stays
        // as it was.
        if (!isAdded) return

        val list = couponUsersData.couponUsers

        Log.d(TAG, "onCouponListDataAvailable() list.size = " + list.size)

        var availableCouponUserCount = 0

        for (data in list) {
            // Availability is judged with ServerClock, whose time setupPromotionBanner updates
            // from each OK install-date reply.
            if (data.couponUser.isAvailable(ServerClock.currentServerTime())) {
                val row = ContentDetail()
                // The row keeps the whole CouponUserDetail so a tap can open its detail screen.
                row.couponUserDetail = data.couponUser
                // The coupon user id in contentParameter1 marks this row as a filled slot for the
                // interleaving in setCouponData.
                row.contentParameter1 = data.couponUser.couponUserId.toString()
                val couponDetail = data.couponUser.couponDetail
                for (image in couponDetail.couponImages) {
                    // The last image of type 1 wins, and a coupon without one gets the "noImage"
                    // path.
                    if (image.couponImageType == 1L) {
                        row.contentImagePath = image.couponImagePath
                    }
                }
                if (row.contentImagePath == null) {
                    // noImage is the marker that ContentAdapter turns into the default coupon
                    // tile.
                    row.contentImagePath = "noImage"
                }

                // Only the first coupon_max_size available coupons become banners, while the badge
                // count below is not capped.
                if (ocpfCouponBannerList.size < Integer.parseInt(getString(R.string.coupon_max_size))) {
                    // For example, with coupon_max_size set to 6 and ten available coupons, the
                    // first six in reply order become rows, while all ten can still count toward
                    // the badge.
                    ocpfCouponBannerList.add(row)
                }
                // Read again for each coupon, so the display-window test uses the same clock as
                // the availability test above.
                val currentDate = ServerClock.currentServerTime()
                // Time-limited coupons outside their display window still become banners but are
                // left out of the badge count.
                if (data.couponUser.couponDetail.isTimeLimited) {
                    if (data.couponUser.couponDetail.displaydateFrom > currentDate) {
                        continue // 開始日時よりも現在日時が過去であればバッジには含めない
                    }
                    if (data.couponUser.couponDetail.displaydateTo < currentDate) {
                        continue // 終了日時よりも現在日時が未来であればバッジには含めない
                    }
                }
                availableCouponUserCount++
            }
        }
        // The stored count replaces the previous one, so a reply with no available coupons sets it
        // to 0.
        AppPrefs.setCouponCount(topActivity, availableCouponUserCount)
        updateCouponBadge()

        // コンテンツの設定 - クーポンバナー+外部広告バナー
        setCouponData()
        // This is set after the merge, so touches on the member banner and the point button stay
        // blocked until the grid is filled.
        couponLoaded = true

        // The install flag is cleared before showing the dialog, so the dialog appears once.
        // onStart skips the ads overlay while this flag is set.
        if (AppPrefs.isAppInstalled(topActivity)) {
            AppPrefs.setAppInstalled(topActivity, false)

            // インストールしてない場合には未インストールダイアログを表示
            showInstDialog()
        }
        Log.d(TAG, "onCouponListDataAvailable() End")
    }

    /**
     * Called when the coupon request fails. No rows are built and setCouponData does not run, so
     * the grid keeps its current state.
     */
    override fun onError(error: ErrorData) {
        if (!topActivity.isFinishing) {
            DialogHelper.showErrorDialog(topActivity, error)
        }
        // This is set even on failure, so the member banner and the point button do not stay
        // blocked after an error.
        couponLoaded = true
    }

    fun showProgressDialog() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (isDialogNotShowing()) {
            // A new dialog replaces the reference each time, so onStop dismisses only the most
            // recent one.
            progressDialog = ProgressDialog(topActivity)
            progressDialog?.setMessage("Loading...")
            // Touches outside do not close it, but Back still cancels it.
            progressDialog?.setCanceledOnTouchOutside(false)
            // Cancelling only dismisses the dialog; the banner report keeps running, and an OK
            // reply still opens the link.
            progressDialog?.setOnCancelListener { it.dismiss() }
            progressDialog?.show()
        }
    }

    companion object {
        /**
         * ログ出力用タグ
         */
        val TAG: String = this::class.java.name

        /**
         * インストール日時
         */
        private var instDate: Long = 0

        /**
         * Takes no arguments, so every new instance starts with empty lists and couponLoaded
         * false.
         */
        @JvmStatic
        fun newInstance(): TopScreenFragment {
            return TopScreenFragment()
        }
    }

    /**
     * Creates each list once per fragment instance and binds the adapter to ocpfContentsList. The
     * same list objects are kept for the fragment's life, and onStop and onStart only clear and
     * refill them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must be a TopActivity, or this cast throws.
        topActivity = activity as TopActivity
        topActivity.currentTag = "Top"


        // ファンデーション広告表示コンテンツリスト
        ocpfContentsList = ArrayList()
        ocpfAdsBannerList = ArrayList()
        ocpfCouponBannerList = ArrayList()

        ocpfMemberInfoList = ArrayList()
        ocpfPointButtonList = ArrayList()
        ocpfPromotionBannerList = ArrayList()
        ocpfPromotionBannerOffList = ArrayList()
        ocpfCampaignBannersList = ArrayList()

        // ファンデーションコンテンツリストをアダプタにセット
        homeContentsRVAdapter = ContentAdapter(ocpfContentsList, this)
    }

    /**
     * Only inflates the layout; the grid and listeners are wired in onViewCreated, and loading
     * begins in onStart.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // ActionBarの非表示
        topActivity.supportActionBar?.hide()

        // レイアウト
        return inflater.inflate(R.layout.fragment_top, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears every list so that nothing stale survives, cancels the three background requests and
     * dismisses the progress dialog; onStart then rebuilds the screen from an empty state.
     */
    override fun onStop() {
        super.onStop()
        // ファンデーション広告表示キューを解放
        // ファンデーション広告表示リストを解放

        ocpfCouponBannerList.clear()
        ocpfAdsBannerList.clear()
        ocpfContentsList.clear()
        ocpfMemberInfoList.clear()
        ocpfPointButtonList.clear()
        ocpfPromotionBannerList.clear()
        ocpfPromotionBannerOffList.clear()
        ocpfCampaignBannersList.clear()
        // Notifying right after the clear keeps the adapter in step with the now empty shared
        // list.
        homeContentsRVAdapter.notifyDataSetChanged()
        promotionBannerTask?.cancelFetch()
        contentsRequest?.cancelTask()
        memberBannerTask?.cancel()
        progressDialog?.dismiss()
    }

    /**
     * Runs on every return to this screen, so the contents, the coupons and the member banner are
     * fetched again, and the grid is reshuffled each time.
     */
    override fun onStart() {
        super.onStart()
        // A screen view is sent on every start, including returns from detail screens.
        AnalyticsTracker.sendScreenView(context, "HOME")

        // ファンデーション広告表示の初期化とバナーキュー取得
        ocpfContentsList.clear()
        homeContentsRVAdapter.notifyDataSetChanged()
        // getContents chains the promotion setup and the coupon request, so no separate coupon
        // call is needed here.
        getContents()

        // インストールの確認
        if (!AppPrefs.isAppInstalled(topActivity)) {
            // オーバーレイ広告の表示
            displayAdsOverlay()
        }

        // WebView
        setWebView() //Webview設定処理を呼び出し
        // setWebView runs on every start, so the member banner reloads each time the screen
        // returns, and the action bar is hidden again after it.
        topActivity.supportActionBar?.hide() // Webview設定完了後上に表示されるアプリ名を消す処理
    }

    /**
     * Wires the static controls and sets up the grid once per created view; the data itself
     * arrives later, through onStart.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 遊べるクーポン
        requireView().findViewById<ImageView>(R.id.promotion_game_webview)!!.setOnClickListener {
            // ファンデーション広告表示プロモーションバナーが存在しないの場合は処理しない
            if (ocpfPromotionBannerList.size == 0) return@setOnClickListener
            // アナリティクス
            AnalyticsTracker.sendEvent(context, "HOME", "TAP", "PROMOTION_BANNER")
            // Reads the time kept in ServerClock, which setupPromotionBanner updates from the
            // install-date reply.
            val currentTime = ServerClock.currentServerTime()
            // While instDate is still 0 because no fetch has succeeded, this difference is the
            // whole server time, so the check passes and the link opens directly.
            val mins = (currentTime - instDate) / 60
            if (mins >= 2880) {
                // インストール後2日を経過していたら条件無しでリンクへ遷移
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ocpfPromotionBannerList[0].contentUrl)))
            } else {
                // インストールから2日未満の場合は残り時間を表示
                val builder = androidx.appcompat.app.AlertDialog.Builder(topActivity)
                // For example, with mins at 2000, restSeconds is 880, restMins 14 and
                // displaySeconds 40. With mins at 2850, restMins is 0 and only 30 is shown.
                val restSeconds = 2880 - mins
                val restMins = restSeconds / 60
                val displaySeconds = restSeconds - restMins * 60
                val dialogMessage = if (restMins != 0L)
                    topActivity.getString(R.string.game_rear_msg) + restMins + topActivity.getString(R.string.game_time_msg) + displaySeconds + topActivity.getString(R.string.game_challenge_msg)
                else
                    topActivity.getString(R.string.game_rear_msg) + displaySeconds + topActivity.getString(R.string.game_challenge_msg)
                builder.setMessage(dialogMessage)
                builder.setPositiveButton("OK", null)
                builder.create()
                builder.show()
            }
        }

        // ファンデーション広告表示
        val contentsView = requireView().findViewById<RecyclerView>(R.id.home_contents_recycler_view)!!
        // ファンデーション広告表示のGridを設定
        contentsView.layoutManager = GridLayoutManager(contentsView.context, 2)
        // ファンデーション広告表示の表示間隔を設定
        val spacingItemDecoration = SpacingItemDecoration(contentsView.context)
        // Added once per created view, so decorations do not pile up on the same RecyclerView.
        contentsView.addItemDecoration(spacingItemDecoration)
        contentsView.setHasFixedSize(true)

        // ファンデーション広告表示を非表示、表示終了後に表示を切り替える
        contentsView.visibility = View.GONE

        // ネストする再帰スクロールの無効化
        contentsView.isNestedScrollingEnabled = false

        // ファンデーション広告表示をRecyclerViewのアダプタにセット
        contentsView.adapter = homeContentsRVAdapter

        // ポイント会員Tapした時
        requireView().findViewById<ImageButton>(R.id.home_point_member)!!.setOnClickListener {
            // This needs both a POINT_BUTTON entry and finished coupon loading, and until then
            // taps do nothing.
            if (ocpfPointButtonList.size == 0) return@setOnClickListener

            if (!couponLoaded){
                Log.e("Coupon", "Not finished")
                return@setOnClickListener
            }
            val pointMemberUrl = ocpfPointButtonList[0].contentUrl
            // Opened in another app through ACTION_VIEW rather than in the member banner WebView.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pointMemberUrl)))

            // アナリティクス
            AnalyticsTracker.sendEvent(context, "HOME", "TAP", "FOLLOW_MEMBER_BTN")
        }

        // 未会員向け案内のダイアログ
        requireView().findViewById<ConstraintLayout>(R.id.information_group_member)!!.setOnClickListener {
            showInstDialog()
        }

        // フッター
        requireView().findViewById<TextView>(R.id.footer_tetyou_prescription)?.setOnClickListener {
            // 手帳処方せん遷移
            topActivity.showFragment(OkusuriFragment(), "fragment_okusuri", true)
            // アナリティクス
            AnalyticsTracker.sendEvent(context, "FOOTER", "TAP", "DRUG")
        }
    }
}
