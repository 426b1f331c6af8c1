/*
 * A footer fragment whose one interactive view is the scan text view. On tap it reads a flag from
 * AppPrefs. When the flag is set, it marks the host activity's intent with
 * SCAN_PRODUCT_BARCODE=true and starts a ZXing barcode scan with a fixed prompt. Otherwise it asks
 * TopActivity to show ProductScanGuideFragment. The host must be a TopActivity, because onCreate
 * casts to it.
 */
package jp.co.norvania.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.zxing.integration.android.IntentIntegrator
import jp.co.norvania.app.R
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.norvania.app.util.AnalyticsTracker

class FooterFragment : Fragment() {

    private lateinit var topActivity: TopActivity

    /**
     * On Create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException when the fragment is attached to any other activity.
        // The guide branch of the scan listener needs this reference.
        topActivity = activity as TopActivity
    }

    /**
     * On Create View.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_footer, container, false)
    }

    /**
     * On Destroy View.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On View Created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.footer_scan)!!.setOnClickListener {
            // When this flag is not set, the tap shows the guide screen instead of scanning.
            if (AppPrefs.isProductScanGuideNotAgain(activity)) {
                val scanIntegrator = IntentIntegrator(activity)
                // activity is nullable here, so if the fragment is detached the extra is skipped
                // without an error. The extra is set before the scan starts.
                activity?.intent?.putExtra("SCAN_PRODUCT_BARCODE", true)

                scanIntegrator.setPrompt("枠内に収まるようにバーコードをスキャンしてください")
                scanIntegrator.setOrientationLocked(false)
                scanIntegrator.setBeepEnabled(true)
                // The integrator was built with the activity, so the scan result is delivered to
                // the host activity, not to this fragment.
                scanIntegrator.initiateScan()
                // The analytics event is sent only on the scan branch, not when the guide is
                // shown.
                AnalyticsTracker.sendEvent(context, "FOOTER", "TAP", "SCAN")
            } else {
                // The guide is added to the back stack, so Back returns to the screen that holds
                // this footer.
                topActivity.showFragment(
                    ProductScanGuideFragment.newInstance(),
                    "ProductScanGuideFragment",
                    addBackStack = true
                )
            }
        }
    }

}
