/*
 * Shows the medicine-notebook screen with the action bar hidden. Two image buttons each log an
 * analytics event and then swap the content frame for a WebViewFragment made by newInstanceForDrug
 * or newInstanceForRecept. A footer Home button returns to the Top screen. The footer is styled so
 * that the tetyou tab looks active.
 */
package jp.co.norvania.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import jp.co.norvania.app.R
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.util.AnalyticsTracker

class OkusuriFragment : TopFragment() {

    private lateinit var topActivity: TopActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topActivity = activity as TopActivity
        topActivity.currentTag = "Okusuri"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        (activity as TopActivity).supportActionBar?.hide()
        return inflater.inflate(R.layout.fragment_okusuri, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start, including a return from the web view by Back.
        AnalyticsTracker.sendScreenView(context, "TETYOU")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
    }


    private fun setupButtons() {
        requireView().findViewById<ImageView>(R.id.okusuriButton)!!.setOnClickListener {
            AnalyticsTracker.sendEvent(context, "DRUG", "TAP", "MEDICINE")
            val drugsFragment = WebViewFragment.newInstanceForDrug(activity)
            val fragmentTransaction = fragmentManager?.beginTransaction()
            // 入れ替え
            fragmentTransaction?.replace(R.id.content_frame, drugsFragment, "WebView")
            fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            fragmentTransaction?.addToBackStack(null)
            fragmentTransaction?.commit()
        }

        requireView().findViewById<ImageView>(R.id.sendOkusuriButton)!!.setOnClickListener {
            AnalyticsTracker.sendEvent(context, "DRUG", "TAP", "RECEPT")
            val drugsFragment = WebViewFragment.newInstanceForRecept(activity)
            val fragmentTransaction = fragmentManager?.beginTransaction()
            // 入れ替え
            fragmentTransaction?.replace(R.id.content_frame, drugsFragment, "WebView")
            fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            fragmentTransaction?.addToBackStack(null)
            fragmentTransaction?.commit()
        }

        requireView().findViewById<TextView>(R.id.footer_home)?.setOnClickListener {
            AnalyticsTracker.sendEvent(context, "FOOTER", "TAP", "HOME")
            // Passes true as the third argument, while the Top navigation in CouponListFragment
            // passes false.
            topActivity.showFragment(TopScreenFragment.newInstance(), "Top", true)
        }
        // Home keeps the default icon and text color, and the tetyou tab gets its active icon and
        // yellow text.
        requireView().findViewById<TextView>(R.id.footer_home)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home, 0, 0)
        requireView().findViewById<TextView>(R.id.footer_home)!!.setTextColor(resources.getColor(R.color.text_default))
        requireView().findViewById<TextView>(R.id.footer_tetyou_prescription)!!.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tetyou_active, 0, 0)
        requireView().findViewById<TextView>(R.id.footer_tetyou_prescription)!!.setTextColor(resources.getColor(R.color.yellow))
    }
}
