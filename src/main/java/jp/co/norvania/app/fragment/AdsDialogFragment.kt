/*
 * Shows an overlay dialog of one or two ad banners laid out by the shared adsData's
 * displayed_mode, and hands the tapped ad's URL to a listener once its tap report succeeds.
 * createInstance must run first, since it stores the ad data and the listener in companion fields
 * that onCreateDialog and the tap handlers read. onCreateDialog starts an ImageLoadTask per banner
 * and reveals the layout and close image only after every banner of that mode has loaded. A tap
 * goes to openAd, which reports it through AdTapReporter behind a progress dialog, and onPause
 * cancels that report and closes the progress dialog.
 */
package jp.co.norvania.app.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import jp.co.norvania.app.R
import jp.co.norvania.app.StringListener
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.callback.ResponseCallback
import jp.co.norvania.app.data.AdsData
import jp.co.norvania.app.data.AdsUrl
import jp.co.norvania.app.image.ImageLoadTask
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.norvania.app.util.AnalyticsTracker
import jp.co.norvania.app.util.DialogHelper
import jp.co.norvania.app.web.AdTapReporter
import jp.co.renriza.ocpf.sdk.data.ErrorData
import jp.co.renriza.ocpf.sdk.data.ErrorDetail
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class AdsDialogFragment : DialogFragment() {

    /**
     * Set in onCreate, and every other method uses it, so none of them may run before onCreate.
     */
    private lateinit var topActivity: TopActivity

    /**
     * Kept so onPause can cancel a report that is still running.
     */
    private var adTapReporter: AdTapReporter? = null
    private var progressDialog: ProgressDialog? = null

    // Number of banner images loaded so far in the two-image layouts
    private var loadedCount: Int = 0

    /**
     * True when no progress dialog exists yet or the last one was closed; showLoading checks it so
     * repeated taps do not stack dialogs.
     */
    private fun isDialogHidden(): Boolean {
        return progressDialog == null || !progressDialog!!.isShowing
    }

    /**
     * A touch outside leaves the dialog open, while a back-press cancel closes it through
     * DismissOnCancelListener.
     */
    fun showLoading() {

        if (isDialogHidden()) {
            progressDialog = ProgressDialog(topActivity)
            progressDialog?.setMessage("Loading...")
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.setOnCancelListener(DismissOnCancelListener)
            progressDialog?.show()
        }
    }

    fun openAd(ads: AdsUrl) {

        // The report below uses the bare ad URL; only the listener gets the version with query
        // parameters.
        val adUrl = ads.url

        val product = ads.product
        val ocpfId = AppPrefs.getOcpfId(topActivity)
        val rdid = AppPrefs.getAdvertisingId(topActivity)
        // For ad URL U, ocpf id I, advertising id R and product P this gives
        // "U?uniqid=I&rdid=R&appproduct=P&apptype=overlay".
        val urlWithParams = String.format("%s?uniqid=%s&rdid=%s&appproduct=%s&apptype=%s", adUrl, ocpfId, rdid, product, "overlay")
        // A null result becomes an error dialog with code 500, a result that fails to parse or
        // lacks "status" one with code 200.
        val callback = object : ResponseCallback() {
            override fun onResult(result: String?) {
                progressDialog?.dismiss()
                val detail: ErrorDetail
                val error: ErrorData
                if (result != null) {
                    try {
                        // A status other than "OK" opens nothing, as for a banner tap on the home screen.
                        if (JSONObject(result).getString("status") != "OK") return
                        dismiss()
                        AnalyticsTracker.sendEvent(context, "HOME", "TAP", String.format(Locale.JAPAN, "overlay_%s", product))
                        listener?.onResult(urlWithParams)
                        return
                    } catch (e: JSONException) {
                        // Reached when the result is not JSON or has no "status" key.
                        detail = ErrorDetail()
                        detail.code = 200
                        error = ErrorData()
                    }
                } else {
                    detail = ErrorDetail()
                    detail.code = 500
                    error = ErrorData()
                }
                // Both failure branches join here to show a single error dialog.
                error.error = detail
                DialogHelper.showErrorDialog(topActivity, error)
            }

            // Cancellation does nothing here; onPause already closes the progress dialog.
            override fun onCancel() {

            }
        }
        // A new reporter per tap replaces the field, so onPause cancels only the latest one.
        adTapReporter = AdTapReporter(topActivity, callback)
        adTapReporter?.reportTap(adUrl, true)
        // The loading dialog appears after the request is started and is dismissed first thing in
        // onResult.
        showLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws ClassCastException if the host activity is not a TopActivity.
        topActivity = activity as TopActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialogView = View.inflate(topActivity, R.layout.dialog_ads_overlay, null)
        val displayMetrics = DisplayMetrics()
        topActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Screen width in pixels, used below to size the banners.
        val w = displayMetrics.widthPixels

        // All three layouts start hidden, and each is revealed only after its images load, so a
        // half-filled overlay never shows.
        val imageView = dialogView.findViewById<ImageView>(R.id.dialog_center_ads_img)
        imageView!!.visibility = View.GONE
        val leftRightLayout = dialogView.findViewById<LinearLayout>(R.id.dialog_left_right_layout)
        leftRightLayout!!.visibility = View.GONE
        val topBottomLayout = dialogView.findViewById<LinearLayout>(R.id.dialog_top_bottom_layout)
        topBottomLayout!!.visibility = View.GONE

        // With w = 1080, each side banner is 3 * 1080 / 4 / 2 = 405 px, so the pair fills three
        // quarters of the width; top and bottom get 2 * 1080 / 3 = 720 px. Integer division
        // truncates, so w = 1081 also gives 405.
        dialogView.findViewById<ImageView>(R.id.dialog_left_ads_img)!!.layoutParams.width = 3 * w / 4 / 2
        dialogView.findViewById<ImageView>(R.id.dialog_right_ads_img)!!.layoutParams.width = 3 * w / 4 / 2
        dialogView.findViewById<ImageView>(R.id.dialog_top_ads_img)!!.layoutParams.width = 2 * w / 3
        dialogView.findViewById<ImageView>(R.id.dialog_bottom_ads_img)!!.layoutParams.width = 2 * w / 3

        // Mode "one" uses only ads[0].
        if (adsData?.displayed_mode == "one") {

            val imageLoadTask = ImageLoadTask(imageView)
            imageLoadTask.execute(adsData!!.ads[0].banner_url)
            imageLoadTask.setListener(CenterAdLoadedListener(dialogView))
        }

        // Reset because both image listeners of a two-image mode count into this one field.
        loadedCount = 0
        // The two-image modes require at least two entries in ads, or ads[1] throws.
        if (adsData?.displayed_mode == "left_and_right") {

            val imageLoadTask = ImageLoadTask(dialogView.findViewById(R.id.dialog_left_ads_img))
            imageLoadTask.execute(adsData!!.ads[0].banner_url)
            imageLoadTask.setListener(object : ImageLoadTask.ImageLoadListener {
                override fun onLoaded() {
                    loadedCount++
                    if (loadedCount == 2) {
                        dialogView.findViewById<View>(R.id.dialog_ads_path)!!.visibility = View.VISIBLE
                        dialogView.findViewById<View>(R.id.dialog_left_right_layout)!!.visibility = View.VISIBLE
                    }
                }
            })

            val secondImageLoadTask = ImageLoadTask(dialogView.findViewById(R.id.dialog_right_ads_img))
            secondImageLoadTask.execute(adsData!!.ads[1].banner_url)
            secondImageLoadTask.setListener(object : ImageLoadTask.ImageLoadListener {
                override fun onLoaded() {
                    loadedCount++
                    if (loadedCount == 2) {
                        dialogView.findViewById<View>(R.id.dialog_ads_path)!!.visibility = View.VISIBLE
                        dialogView.findViewById<View>(R.id.dialog_left_right_layout)!!.visibility = View.VISIBLE
                    }
                }
            })
        }

        // Same counting scheme as the side-by-side mode, but revealing the vertical layout.
        if (adsData?.displayed_mode == "up_and_down") {

            val imageLoadTask = ImageLoadTask(dialogView.findViewById(R.id.dialog_top_ads_img))
            imageLoadTask.execute(adsData!!.ads[0].banner_url)
            imageLoadTask.setListener(object : ImageLoadTask.ImageLoadListener {
                override fun onLoaded() {
                    loadedCount++
                    if (loadedCount == 2) {
                        dialogView.findViewById<View>(R.id.dialog_ads_path)!!.visibility = View.VISIBLE
                        dialogView.findViewById<View>(R.id.dialog_top_bottom_layout)!!.visibility = View.VISIBLE
                    }
                }
            })

            val secondImageLoadTask = ImageLoadTask(dialogView.findViewById(R.id.dialog_bottom_ads_img))
            secondImageLoadTask.execute(adsData!!.ads[1].banner_url)
            secondImageLoadTask.setListener(object : ImageLoadTask.ImageLoadListener {
                override fun onLoaded() {
                    loadedCount++
                    if (loadedCount == 2) {
                        dialogView.findViewById<View>(R.id.dialog_ads_path)!!.visibility = View.VISIBLE
                        dialogView.findViewById<View>(R.id.dialog_top_bottom_layout)!!.visibility = View.VISIBLE
                    }
                }
            })
        }

        // The close image stays hidden until the banners load, so the overlay can only be closed
        // after they appear.
        dialogView.findViewById<ImageView>(R.id.dialog_ads_path)!!.setOnClickListener { dismiss() }
        // Click listeners go on all five images whatever the mode; center, left and top open
        // ads[0], right and bottom open ads[1].
        val centerImageView = dialogView.findViewById<ImageView>(R.id.dialog_center_ads_img)
        centerImageView?.setOnClickListener { openAd(adsData!!.ads[0]) }
        val leftImageView = dialogView.findViewById<ImageView>(R.id.dialog_left_ads_img)
        leftImageView?.setOnClickListener { openAd(adsData!!.ads[0]) }
        val topImageView = dialogView.findViewById<ImageView>(R.id.dialog_top_ads_img)
        topImageView?.setOnClickListener { openAd(adsData!!.ads[0]) }
        val rightImageView = dialogView.findViewById<ImageView>(R.id.dialog_right_ads_img)
        rightImageView?.setOnClickListener { openAd(adsData!!.ads[1]) }
        val bottomImageView = dialogView.findViewById<ImageView>(R.id.dialog_bottom_ads_img)
        bottomImageView?.setOnClickListener { openAd(adsData!!.ads[1]) }

        val builder = AlertDialog.Builder(topActivity).setView(dialogView)
        val dialog = builder.create()
        // Touching outside does not close the overlay; the close image does.
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window
        if (window != null) {
            // A transparent window background leaves only the overlay layout visible.
            val color = ContextCompat.getColor(topActivity, R.color.transparent)
            window.setBackgroundDrawable(ColorDrawable(color))
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Cancelling stops the pending report so its callback does not act after the fragment is
        // paused.
        if (adTapReporter != null) {
            adTapReporter!!.cancel()
        }
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Used in mode "one" to show the close image and the center banner once it has loaded.
     */
    internal class CenterAdLoadedListener(private val dialogView: View) : ImageLoadTask.ImageLoadListener {

        override fun onLoaded() {
            this.dialogView.findViewById<View>(R.id.dialog_ads_path)!!.visibility = View.VISIBLE
            this.dialogView.findViewById<View>(R.id.dialog_center_ads_img)!!.visibility = View.VISIBLE
        }
    }

    companion object {

        /**
         * Shared by every instance, so each createInstance call replaces the data the current
         * dialog reads on its next tap.
         */
        var adsData: AdsData? = null
        private var listener: StringListener? = null

        /**
         * The fragment gets no arguments; its data and listener travel only through these
         * companion fields.
         */
        fun createInstance(adsData: AdsData, initListener: StringListener): AdsDialogFragment {

            val adsDialogFragment = AdsDialogFragment()
            this.adsData = adsData
            listener = initListener
            return adsDialogFragment
        }

        /**
         * Stateless singleton that closes the progress dialog when it is cancelled.
         */
        internal object DismissOnCancelListener : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                dialog.dismiss()
            }
        }
    }
}
