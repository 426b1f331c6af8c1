/*
 * A header fragment with two text buttons whose target URLs come from a "contents" query. onStart
 * runs the query through TaskDispatcher and onPause cancels it, so the query runs again each time
 * the fragment starts. A successful result sorts the content details by contentParameter1 into a
 * shopping list and a store list. A failure shows an error dialog. Each button opens the first URL
 * in its list through an ACTION_VIEW intent and does nothing while its list is empty.
 */
package jp.co.norvania.app.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.norvania.app.R
import jp.co.norvania.app.activity.TopActivity
import jp.co.norvania.app.data.ContentDetail
import jp.co.norvania.app.data.ContentsData
import jp.co.norvania.app.util.AnalyticsTracker
import jp.co.norvania.app.util.DialogHelper
import jp.co.norvania.app.web.WebUrls
import jp.co.renriza.ocpf.sdk.data.ErrorData
import jp.co.renriza.ocpf.sdk.task.QueryTask
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher

class HeaderFragment : Fragment() {

    companion object {
        /**
         * Inside the companion, this refers to the companion object, so the tag resolves to
         * HeaderFragment$Companion.
         */
        private val TAG = this::class.java.name
    }

    private lateinit var ctx: Context
    /**
     * Holds the running query so onPause can cancel it. Each onStart replaces it.
     */
    private var contentsLoader: QueryTask? = null
    /**
     * Both lists are first set empty in onCreate, so a tap that comes before any result finds an
     * empty list and does nothing.
     */
    private lateinit var mShoppingButtonList: MutableList<ContentDetail>
    private lateinit var mStoreButtonList: MutableList<ContentDetail>

    /**
     * Get contents data.
     */
    private fun loadContents() {
        val taskDispatcher = TaskDispatcher()

        contentsLoader = taskDispatcher.startQuery(ctx, ContentsData::class.java, "contents", object: TaskDispatcher.QueryListener {

            override fun onQueryResult(data: Any?, error: Any?, status: String?) {
                // Results that arrive while the fragment is being removed are dropped.
                if (isRemoving) {
                    return
                }
                when(status) {
                    "OK" -> {
                        // The lists are replaced rather than appended to, so the reload on each
                        // onStart does not pile up duplicate entries.
                        mShoppingButtonList = mutableListOf()
                        mStoreButtonList = mutableListOf()

                        val contentsData = data as ContentsData
                        // The loop variable shadows the callback's data parameter. For example, an
                        // item whose contentParameter1 is "SHOPPING_BUTTON" goes to the shopping
                        // list, and items with any value other than the two button keys are
                        // ignored.
                        for (data in contentsData.contentData) {
                            when (data.contentDetail.contentParameter1) {
                                "SHOPPING_BUTTON" -> mShoppingButtonList.add(data.contentDetail)
                                "STORE_BUTTON" -> mStoreButtonList.add(data.contentDetail)
                            }
                        }
                    }
                    else -> {
                        // No dialog is shown while the host TopActivity is finishing.
                        if ((context as TopActivity).isFinishing) {
                            return
                        }
                        // Every non-OK status is expected to carry ErrorData; any other error
                        // makes this cast throw.
                        DialogHelper.showErrorDialog(ctx, error as ErrorData)
                    }
                }
            }
        })
    }

    /**
     * On Create.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate() Start")

        // ctx and both lists are set only when a context is attached.
        val context = getContext()
        if (context != null) {
            ctx = context
            mShoppingButtonList = mutableListOf()
            mStoreButtonList = mutableListOf()

        }
    }

    /**
     * On Create View.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_header, container, false)
    }

    /**
     * On Destroy View.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On Pause.
     */
    override fun onPause() {
        super.onPause()

        if (null != contentsLoader) {
            // contentsLoader is not cleared after the cancel, so it keeps pointing at the last
            // task until the next onStart replaces it.
            contentsLoader!!.cancelTask()
        }
    }

    /**
     * On Start.
     */
    override fun onStart() {
        super.onStart()

        // This pairs with the cancel in onPause, so the contents are fetched again on every start.
        loadContents()
    }

    /**
     * On View Created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.header_shopping)!!.setOnClickListener {
            if (mShoppingButtonList.size > 0) {
                // Every "mkapp&" in the URL is removed. For example, "a?mkapp&b=1" becomes
                // "a?b=1".
                var url = mShoppingButtonList[0].contentUrl.replace("mkapp&", "")
                var uri = Uri.parse(WebUrls.getOnlineAppHomeUrl(context, url))
                Log.d(TAG, "header_shopping uri = " + uri)

                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                // The event is sent only when a URL was actually opened.
                AnalyticsTracker.sendEvent(context, "HEADER", "TAP", "STORE")
            }
        }

        requireView().findViewById<TextView>(R.id.header_store)!!.setOnClickListener {
            if (mStoreButtonList.size > 0) {
                // Unlike the shopping URL, the store URL is passed on unchanged, without removing
                // "mkapp&".
                var uri = Uri.parse(WebUrls.getShopSearchAppHomeUrl(context, mStoreButtonList[0].contentUrl))
                Log.d(TAG, "header_store uri = " + uri)

                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                AnalyticsTracker.sendEvent(context, "HEADER", "TAP", "SEARCH")
            }
        }
    }

}
