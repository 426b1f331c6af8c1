/*
 * Shows the user's currently usable coupons in a grid and opens a detail screen when one is
 * tapped. onViewCreated shows a cancellable loading dialog and asks the loader for coupon users,
 * with this fragment as the callback. onSuccess sorts the results by expiry, keeps those inside
 * their display window that are available now, stores the count and binds the adapter. listLoaded
 * and the activity's currentTag together decide when the no-coupons dialog may appear: after a
 * load finishes, and again on each resume.
 */
package jp.co.norvania.app.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import java.util.Objects
import jp.co.norvania.app.CouponUsersCallback
import jp.co.norvania.app.R
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.adapter.CouponAdapter
import jp.co.norvania.app.data.CouponUserData
import jp.co.norvania.app.data.CouponUserDetail
import jp.co.norvania.app.data.CouponUsersData
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.norvania.app.util.AnalyticsTracker
import jp.co.norvania.app.util.DialogHelper
import jp.co.norvania.app.util.ServerClock
import jp.co.renriza.ocpf.sdk.data.ErrorData

class CouponListFragment : TopFragment(), CouponUsersCallback {

    private lateinit var topActivity: TopActivity

    private lateinit var mListView: GridView

    private lateinit var mAdapter: CouponAdapter

    private lateinit var mCouponUserList: MutableList<CouponUserDetail>

    private var progressDialog: ProgressDialog? = null

    private var apiRequest: jp.co.renriza.ocpf.sdk.task.QueryTask? = null

    private var listLoaded = false

    /**
     * Orders coupons by limitdateTo ascending, so the soonest-expiring come first; compareValues
     * places a null date before any non-null one.
     */
    private class CouponExpiryComparator : Comparator<CouponUserData> {

        override fun compare(lhs: CouponUserData, rhs: CouponUserData): Int {
            return compareValues(lhs.couponUser.couponDetail.limitdateTo, rhs.couponUser.couponDetail.limitdateTo)
        }
    }

    /**
     * Runs only after a load has finished, and setting listLoaded here is what lets
     * showEmptyDialog act; the dialog is skipped if another screen has taken currentTag in the
     * meantime.
     */
    private fun bindAdapter(adapter: CouponAdapter) {
        mListView.adapter = adapter
        listLoaded = true
        if (topActivity.currentTag == "CouponList")
            showEmptyDialog()
        mListView.setOnItemClickListener { _, _, position, _ ->
            openCouponDetail(position)
        }
    }

    override fun onSuccess(couponUsersData: CouponUsersData) {
        // Clearing first makes a reload replace the grid's contents instead of appending to them.
        mAdapter.clear()
        val couponUserList = couponUsersData.couponUsers
        // A list of zero or one element is left as it is.
        if (couponUserList.size > 1) {
            couponUserList.sortWith(CouponExpiryComparator())
        }
        for (i in 0 until couponUserList.size) {
            val couponUser = couponUserList[i].couponUser
            val coupon = couponUser.couponDetail
            // && binds tighter than ||, so a coupon that is not time-limited skips the date check,
            // while a limited one needs displaydateFrom <= now <= displaydateTo; both kinds also
            // need isNowAvailable. Server time is read again for each coupon.
            val now = ServerClock.currentServerTime()
            // 表示期間内かつ現在利用可能なクーポンだけを表示する
            if ((!coupon.isTimeLimited || coupon.displaydateFrom <= now && coupon.displaydateTo >= now)
                    && couponUser.isNowAvailable) {
                mAdapter.add(couponUser)
            }
        }
        // The stored count is the number of coupons shown after filtering, not the number the
        // server returned.
        AppPrefs.setCouponCount(topActivity, mAdapter.count)
        progressDialog?.dismiss()
        bindAdapter(mAdapter)
    }

    override fun onError(errorData: ErrorData) {
        progressDialog?.dismiss()
        // When the activity is closing, only the loading dialog is dismissed and no error dialog
        // is attached to it.
        if (topActivity.isFinishing)
            return
        DialogHelper.showErrorDialog(topActivity, errorData)
    }

    /**
     * True when no dialog has been created yet or the last one is no longer on screen.
     */
    private fun isProgressDismissed(): Boolean {
        return progressDialog?.isShowing?.not() ?: true
    }

    /**
     * At most one loading dialog is shown at a time. Back cancels it, and with callFrom 1, as
     * onViewCreated passes, cancelling also sends the user to the Top screen.
     */
    fun showLoading(callFrom: Int) {
        if (isProgressDismissed()) {
            progressDialog = ProgressDialog(topActivity).apply {
                setMessage("Loading...")
                setCanceledOnTouchOutside(false)
                setOnCancelListener { dialog ->
                    dialog.dismiss()
                    if (callFrom == 1) {
                        topActivity.showFragment(TopScreenFragment(), "Top", false)
                    }
                }
                show()
            }
        }
    }

    fun openCouponDetail(position: Int) {
        val couponDetailFragment = CouponDetailFragment()
        val args = Bundle()
        // The cast assumes the adapter holds CouponUserDetail items; the detail screen receives
        // the item under the "Coupon" argument.
        args.putSerializable("Coupon", mListView.getItemAtPosition(position) as CouponUserDetail)
        couponDetailFragment.arguments = args
        val fragmentTransaction = fragmentManager?.beginTransaction()
        // add rather than replace keeps this list beneath the detail screen, and the back stack
        // entry lets Back return to it.
        fragmentTransaction?.add(R.id.content_frame, couponDetailFragment, "CouponDetail")
        fragmentTransaction?.addToBackStack(null)
        fragmentTransaction?.commit()
    }

    fun reload() {
        loadCoupons()
    }

    /**
     * Needs both an empty grid and a finished load, so a resume before the first response shows
     * nothing. The dialog cannot be cancelled, and OK goes to the Top screen.
     */
    fun showEmptyDialog() {
        if (mListView.count == 0 && listLoaded) {
            // 対象クーポンがない場合
            val alertDialogBuilder = AlertDialog.Builder(topActivity, R.style.coupon_dialog_theme)
            alertDialogBuilder.setMessage("現在ご使用いただけるクーポンはありません。")
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton("OK", DialogInterface.OnClickListener { _, _ ->
                topActivity.showFragment(TopScreenFragment(), "Top", false)
            })
            alertDialogBuilder.create()
            alertDialogBuilder.show()
        }
    }

    private fun loadCoupons() {
        // Throws if the fragment has no context; the result comes back through onSuccess or
        // onError.
        CouponUsersCallback.CouponUsersLoader.loadCouponUsers(this, Objects.requireNonNull<Context>(context), "couponUsers?select=display")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topActivity = activity as TopActivity
        // bindAdapter compares against this tag before it shows the empty dialog.
        topActivity.currentTag = "CouponList"
        mCouponUserList = ArrayList()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        val item = menu.add("menu")
        item?.setIcon(R.drawable.ic_header_menu)
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        Log.d(TAG, "onCreateView() Start")
        topActivity.setCouponListFragment(this)
        topActivity.setActionBarTitle("クーポン")
        Log.d(TAG, "onCreateView() End")
        return inflater.inflate(R.layout.fragment_coupon_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pausing also dismisses the loading dialog and cancels any pending request.
        mCouponUserList.clear()
        progressDialog?.dismiss()
        apiRequest?.cancelTask()
    }

    override fun onResume() {
        super.onResume()
        // Shows the empty-coupon dialog again when the user returns to a screen whose last load
        // found nothing.
        showEmptyDialog()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.sendScreenView(topActivity, "COUPON_LIST")
        topActivity.supportActionBar?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated() Start")

        mListView = view.findViewById<View>(R.id.couponList) as GridView
        mAdapter = CouponAdapter(topActivity, R.layout.coupon_list)

        setHasOptionsMenu(true)

        // 可変文言の設定
        val messageView = requireView().findViewById<TextView>(R.id.couponList_message)
        // Throws NullPointerException if the layout has no couponList_message view.
        messageView!!.text = AppPrefs.getVariableMessage2(topActivity)

        // SDKに保存された値が空の場合は読み込まない
        if (jp.co.renriza.ocpf.sdk.util.PreferenceHelper.getUserId(topActivity) != "") {
            // Passing 1 means that cancelling the loading dialog returns the user to the Top
            // screen.
            showLoading(1)
            loadCoupons()
        }

        Log.d(TAG, "onViewCreated() End")
    }

    companion object {
        private val TAG = this::class.java.name

        @JvmStatic
        fun newInstance(): CouponListFragment {
            return CouponListFragment()
        }
    }
}
