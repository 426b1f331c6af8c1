/*
 * Shows a modal install prompt with a register button and a close button. The register button
 * hands the stored URL to a callback and logs an analytics tap. The URL travels in the fragment
 * arguments, but the callback lives in the companion object, so every instance shares it and each
 * newInstance call replaces it. onCreate must capture the host TopActivity before onCreateDialog
 * inflates the layout with it.
 */
package jp.co.norvania.app.fragment

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import jp.co.norvania.app.R
import jp.co.norvania.app.StringListener
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.util.AnalyticsTracker
import androidx.appcompat.app.AlertDialog

class InstallMsgDialogFragment : DialogFragment() {

    private lateinit var topActivity: TopActivity

    companion object {
        /**
         * Held statically, not in the arguments, so it is the listener from the latest newInstance
         * call, not necessarily the one passed for this instance.
         */
        var listener : StringListener? = null
        fun newInstance(url: String, listener: StringListener): InstallMsgDialogFragment {
            val fragment = InstallMsgDialogFragment()
            val args = Bundle()
            args.putString("install_url_link", url)
            fragment.arguments = args
            this.listener = listener
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a TopActivity or this cast throws, and onCreateDialog relies on this
        // field already being set.
        topActivity = activity as TopActivity
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val alertDialogLayout: View = View.inflate(topActivity, R.layout.dialog_install_msg, null)
        alertDialogLayout.findViewById<Button>(R.id.bt_register)!!.setOnClickListener {
            dismiss()
            // The dialog is dismissed before the callback runs, so the listener acts while the
            // dialog is already closing.
            listener?.onResult(arguments?.getString("install_url_link") ?: "")
            AnalyticsTracker.sendEvent(context, "HOME", "TAP", "HOME_NEW_MEMBER_BANNER")
        }
        alertDialogLayout.findViewById<Button>(R.id.bt_close)!!.setOnClickListener {
            dismiss()
        }
        val alertDialog = AlertDialog.Builder(topActivity)
        .setView(alertDialogLayout)
        .create()
        // Touching outside the dialog does not close it, so it closes through the buttons or a
        // back press.
        alertDialog.setCanceledOnTouchOutside(false)
        val window = alertDialog.window
        if (null != window) {
            // A transparent window background means only the inflated layout's own drawing shows,
            // without the default dialog window behind it.
            val color = ContextCompat.getColor(topActivity, R.color.transparent)
            window.setBackgroundDrawable(ColorDrawable(color))
        }
        return alertDialog
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
