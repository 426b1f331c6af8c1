/*
 * Guides the user before a product barcode scan and lets them opt out of seeing the guide again.
 * Pressing the scan button saves the checkbox state to AppPrefs, switches the host TopActivity to
 * the Top screen and launches a ZXing scan, after first setting a flag on the activity's intent.
 * The close button only returns to the Top screen and leaves the stored preference unchanged. The
 * host activity is captured in onCreate and used by every later callback, so the fragment must be
 * hosted by a TopActivity.
 */
package jp.co.norvania.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import com.google.zxing.integration.android.IntentIntegrator
import jp.co.norvania.app.R
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.prefs.AppPrefs

class ProductScanGuideFragment : TopFragment() {

    companion object {
        fun newInstance(): ProductScanGuideFragment {
            return ProductScanGuideFragment()
        }
    }

    private lateinit var topActivity: TopActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topActivity = activity as TopActivity
        topActivity.currentTag = "ProductScanGuideFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_product_scan_guide, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // The action bar is shown on every start because the title set in onViewCreated is
        // displayed there.
        topActivity.supportActionBar?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topActivity.setActionBarTitle("商品スキャン")
        setHasOptionsMenu(true)
        view.findViewById<Button>(R.id.bt_product_scan)!!.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                val notShowCheckBox = view.findViewById<AppCompatCheckBox>(R.id.cb_not_show)
                // Both branches write the preference, so unchecking the box replaces an earlier
                // true with false.
                if (notShowCheckBox!!.isChecked) {
                    AppPrefs.setProductScanGuideNotAgain(topActivity, true)
                } else {
                    AppPrefs.setProductScanGuideNotAgain(topActivity, false)
                }
                // Switches to the Top screen first and only then starts the scanner.
                topActivity.showFragment(TopScreenFragment.newInstance(), "Top", false)
                // The integrator is built on the host activity, so the scan result goes to the
                // activity, not to this fragment.
                IntentIntegrator(activity).run {
                    // The qualified receiver reaches the fragment's activity from inside run; the
                    // extra goes on the activity's own intent, not on the scan intent.
                    this@ProductScanGuideFragment.activity?.intent?.putExtra("SCAN_PRODUCT_BARCODE", true)
                    setPrompt("枠内に収まるようにバーコードをスキャンしてください")
                    // The scanner screen may rotate with the device instead of staying in a fixed
                    // orientation.
                    setOrientationLocked(false)
                    setBeepEnabled(true)
                    initiateScan()
                }

            }
        })
        view.findViewById<Button>(R.id.bt_close)!!.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closing skips the checkbox entirely, so the "not again" preference keeps
                // whatever value it had.
                topActivity.showFragment(TopScreenFragment.newInstance(), "Top", false)
            }
        })
    }
}
