/*
 * Builds the app's menu screen as three grids and sends each tap to a screen, a web page or the
 * browser. When the view is made, it fills one adapter per grid from fixed local entries and from
 * menu entries parsed out of JSON kept in AppPrefs, then sets one shared click handler on all
 * three grids. Entries from storage are filed by their menu id in menuDetailMap, and each grid
 * position takes one of these by id. On a tap, the entry's openWay picks the kind of target, and
 * for openWay 0 its menuUrl picks the local screen.
 */
package jp.co.norvania.app.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import jp.co.norvania.app.R
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.adapter.HelpMenuAdapter
import jp.co.norvania.app.adapter.MainMenuAdapter
import jp.co.norvania.app.adapter.MenuAdapter
import jp.co.norvania.app.data.MstAppMenuDetail
import jp.co.norvania.app.data.MstAppMenusData
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.norvania.app.util.AnalyticsTracker
import jp.co.norvania.app.view.MenuGridView
import jp.co.norvania.app.web.WebUrls
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import java.text.SimpleDateFormat
import java.util.Date

class MenuListFragment : Fragment() {

    companion object {
        private val TAG = this::class.java.name

        fun getClassName(): String {
            return MenuListFragment.TAG
        }

        fun newInstance(): MenuListFragment {
            return MenuListFragment()
        }
    }

    /**
     * Set in onCreate from the hosting activity, so this fragment works only inside a TopActivity;
     * any other host fails the cast.
     */
    private lateinit var mActivity: TopActivity
    private lateinit var menuGroup1Adapter: MenuAdapter
    private lateinit var menuGroup2Adapter: MainMenuAdapter
    private lateinit var menuGroup3Adapter: HelpMenuAdapter
    /**
     * Maps a stored menu id to its entry. Filling it again for a new view only overwrites the same
     * keys, so it never holds more than one entry per id.
     */
    private lateinit var menuDetailMap: MutableMap<Int, MstAppMenuDetail>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivity = activity as TopActivity

        // The adapters are created once per fragment, so they outlive any view. That is why
        // populateMenuGroups clears them before it adds entries.
        menuGroup1Adapter = MenuAdapter(mActivity, R.layout.menu_list)

        menuGroup2Adapter = MainMenuAdapter(mActivity, R.layout.menu_list)
        menuGroup3Adapter = HelpMenuAdapter(mActivity, R.layout.menu_list)

        menuDetailMap = mutableMapOf<Int, MstAppMenuDetail>()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The menu screen is shown without an action bar. The bar stays hidden until some other
        // screen shows it again.
        mActivity.supportActionBar?.hide()

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Sent on every onStart, so coming back to this screen, by Back or from another app, logs
        // one more view.
        AnalyticsTracker.sendScreenView(context, "MENU")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks this screen as the activity's current one under the tag "Menu".
        mActivity.currentTag = "Menu"

        // Each grid gets its adapter first. populateMenuGroups then only changes adapter contents,
        // and setMenuItemClickListeners reads items back through these same adapters.
        requireView().findViewById<MenuGridView>(R.id.menu_listView1)!!.apply {
            adapter = menuGroup1Adapter
        }

        requireView().findViewById<MenuGridView>(R.id.menu_listView2)!!.apply {
            adapter = menuGroup2Adapter
        }

        requireView().findViewById<MenuGridView>(R.id.menu_listView3)!!.apply {
            adapter = menuGroup3Adapter
        }

        // Must run after the view exists, since the click setup calls requireView() to look up the
        // grids.
        populateMenuGroups()
        setMenuItemClickListeners()

        showVersionInfo()

        // This image leads back to the top screen, as does the "top" home tile.
        requireView().findViewById<ImageView>(R.id.menu_path)!!.apply {
            setOnClickListener {
                mActivity.showFragment(TopScreenFragment.newInstance(), "Top", true)
            }
        }
    }

    private fun populateMenuGroups() {
        // The adapters outlive the view (they are made in onCreate), so a view made again on Back
        // starts them empty.
        menuGroup1Adapter.clear()
        menuGroup2Adapter.clear()
        menuGroup3Adapter.clear()

        // Parses the stored menus JSON into entries and files each one by id. Ids 1, 2, 5 and 7
        // get their names from local string resources in place of the stored name. Entries with
        // ids missing from the when below, such as 3 and 6, keep their stored fields. Id 3 is
        // filed in the map but gets no tile.
        Gson().fromJson<MstAppMenusData>(
                AppPrefs.getMenusData(mActivity),
                MstAppMenusData::class.java
        ).mstAppMenus.forEach { mstAppMenuDetail ->
            val mstAppMenuDetailId = mstAppMenuDetail.mstAppMenu.mstAppMenuId
            // The value stored is the entry's mstAppMenu. The edits below change that same object,
            // so the map holds the edited names and urls.
            menuDetailMap[mstAppMenuDetailId] = mstAppMenuDetail.mstAppMenu

            when (mstAppMenuDetailId) {
                1 -> {
                    mstAppMenuDetail.mstAppMenu.menuName = getString(R.string.menu_members)
                }

                2 -> {
                    mstAppMenuDetail.mstAppMenu.menuName = getString(R.string.menu_official_site)
                    // For ids 2 and 4, the stored url is passed through WebUrls to get the url the
                    // tile opens.
                    mstAppMenuDetail.mstAppMenu.menuUrl = WebUrls.getOnlineAppMenuUrl(context, mstAppMenuDetail.mstAppMenu.menuUrl)
                }

                5 -> {
                    mstAppMenuDetail.mstAppMenu.menuName = getString(R.string.menu_member_limited)
                }

                4 -> {
                    mstAppMenuDetail.mstAppMenu.menuUrl = WebUrls.getShopSearchAppMenuUrl(context, mstAppMenuDetail.mstAppMenu.menuUrl)
                }

                7 -> {
                    mstAppMenuDetail.mstAppMenu.menuName = getString(R.string.menu_faq)
                }
            }
        }

        // Menu group 1.
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            // Local tiles use openWay 0 with a short key in menuUrl such as "top" or "coupon". The
            // click handler matches that key to a local screen, so the key must match a branch
            // there or the tap does nothing.
            menuName = getString(R.string.menu_home)
            menuUrl = "top"
            openWay = 0
        })

        // This is null when the stored data has no entry with id 1. The same holds for every
        // menuDetailMap lookup below: the tile stays, blank, so each icon keeps its position, and
        // a tap on it does nothing.
        menuGroup1Adapter.add(menuDetailMap[1])
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_news)
            menuUrl = "news"
            openWay = 0
        })
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_coupon)
            menuUrl = "coupon"
            openWay = 0
        })
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_scan)
            menuUrl = "barcode"
            openWay = 0
        })
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_favorite)
            menuUrl = "wishlist"
            openWay = 0
        })
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_tetyou)
            menuUrl = "okusuri"
            openWay = 0
        })
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_send)
            menuUrl = "recept"
            openWay = 0
        })
        menuGroup1Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_activereward)
            menuUrl = "health"
            openWay = 0
        })

        // Menu group 2.
        menuGroup2Adapter.add(MstAppMenuDetail().apply {
            menuName = getString(R.string.menu_mypage)
            menuUrl = WebUrls.getCustomerTopUrl(context)
            openWay = 2
        })

        menuGroup2Adapter.add(menuDetailMap[5])
        menuGroup2Adapter.add(menuDetailMap[2])
        menuGroup2Adapter.add(menuDetailMap[4])

        // Menu group 3.
        menuGroup3Adapter.add(menuDetailMap[6])
        menuGroup3Adapter.add(menuDetailMap[7])
    }

    private fun setMenuItemClickListeners() {
        // Sets one handler on all three grids. A tap on a blank tile, one whose id was missing
        // from storage, yields a null item, and the handler returns at once.
        arrayOf(
                requireView().findViewById<MenuGridView>(R.id.menu_listView1),
                requireView().findViewById<MenuGridView>(R.id.menu_listView2),
                requireView().findViewById<MenuGridView>(R.id.menu_listView3)
        ).forEach { listView ->
            listView!!.setOnItemClickListener { parent, _, position, _ ->
                val mstAppMenuDetail = parent.adapter.getItem(position) as MstAppMenuDetail? ?: return@setOnItemClickListener

                // Rewrites /mk/ paths, plain and URL-encoded, to /mk2/.
                mstAppMenuDetail.menuUrl = mstAppMenuDetail.menuUrl.replace("/mk/", "/mk2/")
                // The rewrite changes the adapter's stored entry itself, and it holds across
                // repeated taps. For example, "/mk/a" becomes "/mk2/a", and a later tap leaves it
                // as is, since "/mk2/" does not contain "/mk/".
                mstAppMenuDetail.menuUrl = mstAppMenuDetail.menuUrl.replace("%2Fmk%2F", "%2Fmk2%2F")

                AnalyticsTracker.sendEvent(mActivity, "MENU", "TAP", mstAppMenuDetail.menuName)

                Log.d(getClassName(), "setMenuGroup1ItemClickListener() openWay = ${mstAppMenuDetail.openWay}")
                Log.d(getClassName(), "setMenuGroup1ItemClickListener() menuUrl = ${mstAppMenuDetail.menuUrl}")

                // The openWay values work as follows: 0 is a local key, 1 opens the external
                // browser, 2 opens the in-app WebView with the user id hidden, and 3 opens it with
                // the user id shown. Any other value does nothing.
                when (mstAppMenuDetail.openWay) {
                    0 -> {
                        when (mstAppMenuDetail.menuUrl) {
                            "coupon" -> {
                                mActivity.showFragment(CouponListFragment.newInstance(), "CouponList", true)

                                return@setOnItemClickListener
                            }

                            "wishlist" -> {
                                // These puts take effect only if newInstance has already set an
                                // arguments bundle. If arguments is null, the ?. calls are
                                // skipped.
                                val menuUrl = WebUrls.getWishlistUrl(activity)

                                val fragment = WebViewFragment.newInstance()
                                fragment.arguments?.putString("url", menuUrl)
                                fragment.arguments?.putInt("user_id_visible", View.GONE)

                                // fragmentManager is null when the fragment is not attached. Every
                                // ?. step is then skipped and no screen change happens. Each
                                // WebView branch below works the same way and adds the change to
                                // the back stack, so Back returns here.
                                val transaction = fragmentManager?.beginTransaction()
                                transaction?.replace(R.id.content_frame, fragment, "WebView")
                                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                transaction?.addToBackStack(null)
                                transaction?.commit()

                                return@setOnItemClickListener
                            }

                            "news" -> {
                                PopinfoUiUtils.showPopinfoList(mActivity)

                                return@setOnItemClickListener
                            }

                            "barcode" -> {
                                // If the user has chosen not to see the scan guide again, the
                                // scanner starts at once. Otherwise the guide screen is shown in
                                // its place.
                                if (AppPrefs.isProductScanGuideNotAgain(activity)) {
                                    val integrator = IntentIntegrator(activity)

                                    // The flag goes onto the activity's intent before the scan
                                    // starts, so it is set by the time the scan result comes back
                                    // to that activity.
                                    activity?.intent?.putExtra("SCAN_PRODUCT_BARCODE", true)

                                    integrator.setPrompt("枠内に収まるようにバーコードをスキャンしてください")
                                    integrator.setOrientationLocked(false)
                                    integrator.setBeepEnabled(true)
                                    integrator.initiateScan()

                                    return@setOnItemClickListener
                                }

                                mActivity.showFragment(ProductScanGuideFragment.newInstance(), "ProductScanGuideFragment", true)

                                return@setOnItemClickListener
                            }

                            "recept" -> {
                                // WebViewFragment builds its own arguments for this tile, while
                                // the "health" tile below builds a bundle here with the login url.
                                val fragment = WebViewFragment.newInstanceForRecept(activity)

                                val transaction = fragmentManager?.beginTransaction()
                                transaction?.replace(R.id.content_frame, fragment, "WebView")
                                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                transaction?.addToBackStack(null)
                                transaction?.commit()
                            }

                            "health" -> {
                                val fragment = WebViewFragment()
                                val bundle = Bundle()
                                bundle.putString("url", WebUrls.getLoginUrl(activity))
                                bundle.putInt("user_id_visible", View.GONE)
                                fragment.arguments = bundle

                                val transaction = fragmentManager?.beginTransaction()
                                transaction?.replace(R.id.content_frame, fragment, "WebView")
                                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                transaction?.addToBackStack(null)
                                transaction?.commit()
                            }

                            "okusuri" -> {
                                val fragment = WebViewFragment.newInstanceForDrug(activity)

                                val transaction = fragmentManager?.beginTransaction()
                                transaction?.replace(R.id.content_frame, fragment, "WebView")
                                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                transaction?.addToBackStack(null)
                                transaction?.commit()
                            }

                            "segment" -> {
                                // The sent flag is set back to false before the segment form
                                // opens. No tile built here uses "segment"; only a stored entry
                                // with openWay 0 and that url reaches this branch.
                                AppPrefs.setSegmentSent(mActivity, false)
                                // The form url takes the device's Popinfo id as its one path
                                // value.
                                val url = String.format("https://users.popinfo.jp/api/3.0/users/segment_form/android/%s/", Popinfo.getPopinfoId(mActivity))
                                val fragment = WebViewFragment()
                                val bundle = Bundle()
                                bundle.putString("url", url)
                                bundle.putInt("user_id_visible", View.GONE)
                                fragment.arguments = bundle
                                val transaction = fragmentManager?.beginTransaction()
                                transaction?.replace(R.id.content_frame, fragment, "WebView")
                                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                transaction?.addToBackStack(null)
                                transaction?.commit()

                                return@setOnItemClickListener
                            }

                            "top" -> {
                                mActivity.showFragment(TopScreenFragment.newInstance(), "Top", true)

                                return@setOnItemClickListener
                            }

                            else -> {
                                return@setOnItemClickListener
                            }
                        }
                    }

                    // menuUrl is parsed as is, with no check, and handed to whatever app handles
                    // ACTION_VIEW for that uri.
                    1 -> {
                        val uri = Uri.parse(mstAppMenuDetail.menuUrl)
                        Log.d(getClassName(), "OPEN_WAY_BROWSER uri = $uri")

                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }

                    // Branches 2 and 3 differ only in user_id_visible: GONE here and VISIBLE in 3.
                    // Both pass the menuUrl as rewritten above.
                    2 -> {
                        val fragment = WebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", mstAppMenuDetail.menuUrl)
                        bundle.putInt("user_id_visible", View.GONE)
                        fragment.arguments = bundle

                        val transaction = fragmentManager?.beginTransaction()
                        transaction?.replace(R.id.content_frame, fragment, "WebView")
                        transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        transaction?.addToBackStack(null)
                        transaction?.commit()
                    }

                    3 -> {
                        val fragment = WebViewFragment()
                        val bundle = Bundle()
                        bundle.putString("url", mstAppMenuDetail.menuUrl)
                        bundle.putInt("user_id_visible", View.VISIBLE)
                        fragment.arguments = bundle

                        val transaction = fragmentManager?.beginTransaction()
                        transaction?.replace(R.id.content_frame, fragment, "WebView")
                        transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        transaction?.addToBackStack(null)
                        transaction?.commit()
                    }

                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Returns at once when the uppercased build label contains "PRODUCT". Otherwise it shows the
     * label with the versionName, then a fixed build time on a second line, formatted to the
     * minute with seconds always shown as 00.
     */
    private fun showVersionInfo() {
        if ("product".uppercase().contains("PRODUCT")) {
            return
        }

        requireView().findViewById<TextView>(R.id.version_view)!!.apply {
            visibility = View.VISIBLE

            // If the package manager cannot find this app's own package, the error is only
            // printed. The view stays visible and keeps its layout text.
            try {
                val packageManager = context!!.packageManager
                val packageInfo = packageManager.getPackageInfo(context!!.packageName, 0)
                val versionName = packageInfo.versionName

                val buildDate = Date(1647497784351L)
                val buildDateSdf = SimpleDateFormat("yyyy/MM/dd HH:mm:00")
                val buildDateText = buildDateSdf.format(buildDate)
                requireView().findViewById<TextView>(R.id.version_view)!!.text =
                        "product".uppercase() + " " + versionName + "\n" + buildDateText
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
