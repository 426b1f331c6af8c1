/*
 * Shows the stored messages as a grid, filtered by a row of tag tabs. `loadNews` reads every
 * message, shows a progress dialog and sends the message ids to `InformationTagFetcher`. Its
 * callback stores the tag definitions, starts three image loads per tag, and rebuilds `newsList`
 * with a formatted date and a tag id for each message. Each image callback calls `buildTabs`,
 * which returns early until every tag has all three bitmaps; it then dismisses the dialog,
 * recreates the tabs and refills the adapter. `onInitialized` must run before any load, since it
 * creates `listView`, `adapter` and `newsList`.
 */
package jp.co.norvania.app.activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.norvania.app.R
import jp.co.norvania.app.adapter.NewsAdapter
import jp.co.norvania.app.callback.ResponseCallback
import jp.co.norvania.app.data.InformationTagData
import jp.co.norvania.app.data.NewsDetail
import jp.co.norvania.app.data.PopInfoLink
import jp.co.norvania.app.data.PopInfoLinksData
import jp.co.norvania.app.data.TagDefaultImage
import jp.co.norvania.app.web.InformationTagFetcher
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseList
import jp.quavalor.popinfo.sdk.data.PopinfoMessage

class NewsListActivity : PopinfoBaseList() {

    /**
     * The full, unfiltered list; the adapter holds only what the current tab shows.
     */
    private lateinit var newsList: MutableList<NewsDetail>
    private lateinit var listView: GridView
    private var progressDialog: ProgressDialog? = null
    private var selectedTagTypeId = 0L
    private lateinit var adapter: NewsAdapter
    /**
     * Created on first use by findCachedView.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Replaced wholesale by each successful fetch; tab positions index into it.
     */
    private var tagImages: MutableList<TagDefaultImage> = ArrayList()

    override fun onResume() {
        super.onResume()

        // Loads only after onInitialized has set listView, because newsList and adapter do not
        // exist before then.
        if (this::listView.isInitialized) {
            loadNews()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val item = menu.add("menu")
        item.setIcon(R.drawable.ic_header_menu)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item added in onCreateOptionsMenu is matched by its title "menu". Every item returns
        // true, including unmatched ones.
        if (item.title == "menu") finish()
        when (item.itemId) {
            android.R.id.home -> finish()
        }

        return true
    }

    override fun onInitialized( autoSync: Boolean) {
        setContentView(R.layout.activity_news_list)
        initViews()

        adapter = NewsAdapter(this, R.layout.news_list)

        // The tab position maps to the tagImages index, because buildTabs adds one tab per entry,
        // in list order.
        val tabLayout = findCachedView(R.id.tab_layout) as TabLayout
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
                // do nothing
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // do nothing
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                filterByTag(tab.position)
            }
        })

        setupListView(adapter)
        // onResume, which follows at once, loads; a second load here would race it for the same images.
        // clear notification
        PopinfoUiUtils.clearNotification(this)
    }

    override fun onMessageUpdated() {
        if (this::listView.isInitialized) {
            loadNews()
        }
    }

    private fun setupListView(adapter: NewsAdapter) {
        // newsList is created here. The fetch callback in loadNews clears it, so this must run
        // before any load.
        newsList = ArrayList<NewsDetail>()
        listView.adapter = adapter
        listView.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The item comes from the adapter, so under a filter the position maps to the
                // filtered entry, not to newsList.
                val news = listView.getItemAtPosition(position)
                val infoId = (news as NewsDetail).infoId
                PopinfoUiUtils.showMessageView(this@NewsListActivity, infoId)
            }
        }
    }

    private fun initViews() {
        listView = findViewById<GridView>(R.id.newsList)!!
        listView.setEmptyView(findViewById(R.id.emptyView))

        val settingButton = findViewById<ImageButton>(R.id.popinfo_imgbtn_settings)!!
        settingButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PopinfoUiUtils.showPopinfoSettings(this@NewsListActivity)
            }
        })
    }

    /**
     * Each of the three loads stores a bitmap on every outcome: the loaded image, or the default
     * on cancel, failure or a null result. This lets buildTabs eventually see every slot filled.
     * With two tags, six callbacks run, and only the one that fills the last slot gets past
     * buildTabs' check.
     */
    private fun loadTagImages(index: Int) {
        val tagImage = tagImages[index]
        val loader = ImageLoader.getInstance()

        // Decoded once per call and shared as the fallback by all three loads.
        val defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.tag_no_image)

        loader.loadImage(tagImage.onImagePath, object : SimpleImageLoadingListener() {
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                tagImage.onImageBitmap = defaultBitmap
                buildTabs()
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                // The default is set first and replaced only by a non-null result.
                tagImage.onImageBitmap = defaultBitmap
                if (loadedImage != null) {
                    tagImage.onImageBitmap = loadedImage
                }
                buildTabs()
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                tagImage.onImageBitmap = defaultBitmap
                buildTabs()
            }
        })

        loader.loadImage(tagImage.offImagePath, object : SimpleImageLoadingListener() {
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                tagImage.offImageBitmap = defaultBitmap
                buildTabs()
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                tagImage.offImageBitmap = defaultBitmap
                if (loadedImage != null) {
                    tagImage.offImageBitmap = loadedImage
                }
                buildTabs()
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                tagImage.offImageBitmap = defaultBitmap
                buildTabs()
            }
        })


        loader.loadImage(tagImage.listImagePath, object : SimpleImageLoadingListener() {
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                tagImage.listImageBitmap = defaultBitmap
                buildTabs()
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                tagImage.listImageBitmap = defaultBitmap
                if (loadedImage != null) {
                    tagImage.listImageBitmap = loadedImage
                }
                buildTabs()
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                tagImage.listImageBitmap = defaultBitmap
                buildTabs()
            }
        })

        // Writes the same object back to its slot; the loads fill its bitmaps later, from their
        // callbacks.
        tagImages[index] = tagImage
    }

    private fun filterByTag(index: Int) {
        selectedTagTypeId = tagImages[index].tagTypeId
        adapter.clear()
        // Tag type 0 shows every message. Messages with no tag match are also given 0 in loadNews,
        // so they appear only under such a tab.
        if (selectedTagTypeId.toInt() == 0) {
            adapter.addAll(newsList)
        } else {
            adapter.addAll(newsList.filter { it.tagTypeId == selectedTagTypeId })
        }
    }

    private fun isProgressHidden(): Boolean {
        // Hidden means no dialog was ever created, or the latest one is no longer showing.
        return if (progressDialog == null) true else !progressDialog!!.isShowing
    }

    private fun buildTabs() {
        for (tagDefaultImage in tagImages) {
            if (tagDefaultImage.onImageBitmap == null ||
                tagDefaultImage.offImageBitmap == null ||
                tagDefaultImage.listImageBitmap == null) {
                // カテゴリの画像をすべて準備できていない
                return
            }
        }
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)!!
        // Old tabs are removed before the current tagImages are added, so repeated builds do not
        // duplicate tabs.
        tabLayout.removeAllTabs()
        for (tagDefaultImage in tagImages) {
            val tab = tabLayout.newTab()
            tab.setCustomView(createTagView(tagDefaultImage))
            tabLayout.addTab(tab)
        }

        val size = newsList.size
        // The adapter is refilled with the whole newsList here, whatever tab is selected.
        adapter.clear()
        if (size > 0) {
            // The size check is redundant for the range, since 0..-1 is empty anyway.
            for (i in 0..size - 1) {
                val news = newsList[i]
                // A message whose tag id matches no tag gets a null image.
                val tagDefaultImage = (tagImages.filter { it.tagTypeId == news.tagTypeId }).firstOrNull()
                news.image = tagDefaultImage?.listImageBitmap

                newsList[i] = news
            }
        }
        adapter.addAll(newsList)

    }

    /**
     * Only successful lookups are cached, so an id that is not found is looked up again on the
     * next call.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().apply {
            viewCache = this
        }
        return cache.get(id) ?: findViewById<View>(id)?.also { cache.put(id, it) }
    }

    private fun loadNews() {
        val all: MutableList<PopinfoMessage> = PopinfoUtils.getPopinfoAllMessages(this)
        // With no messages, no dialog is shown and the list keeps its earlier content.
        if (all.isEmpty()) {
            return
        }

        val fetcher = InformationTagFetcher(this, object : ResponseCallback() {
            override fun onResponse(response: Any?, extra: Any?, status: String) {
                // Any status other than "OK" just closes the dialog, leaving the previous tabs and
                // list in place.
                if (status != "OK") {
                    progressDialog?.dismiss()
                    return
                }

                val informationTagData = response as InformationTagData

                tagImages = informationTagData.tagDefaultImages
                val size = tagImages.size
                for (i in 0..size - 1) {
                    loadTagImages(i)
                }

                newsList.clear()
                for (message in all) {
                    val newsDetail = NewsDetail()
                    newsDetail.infoId = message.id
                    newsDetail.message = message.title
                    newsDetail.read = message.read
                    val date = Date(message.sentTime)
                    // Year, month and day with no zero padding, formatted in the device's default
                    // time zone.
                    val sdf = SimpleDateFormat("yyyy年M月d日")
                    newsDetail.date = sdf.format(date)

                    val informationTagType = informationTagData.informTagTypes.firstOrNull(){
                        it.infoId == newsDetail.infoId
                    }

                    // Messages with no tag entry fall back to tag type 0.
                    newsDetail.tagTypeId = informationTagType?.tagTypeId ?: 0

                    newsList.add(newsDetail)
                }
                // With no tag images no image load calls buildTabs, so the list is shown here.
                if (tagImages.isEmpty()) buildTabs()
            }
        })

        // The request carries only the id of each message.
        val popInfoLinks = ArrayList<PopInfoLink>()
        for (message in all) {
            val popInfoLink = PopInfoLink()
            popInfoLink.infoId = message.id
            popInfoLinks.add(popInfoLink)
        }

        val popInfoLinksData = PopInfoLinksData()
        popInfoLinksData.popInfoLinks = popInfoLinks

        // Dismissed in buildTabs once all images are ready, or by the callback on a failed status.
        showProgress()
        fetcher.fetchInformTagTypes(popInfoLinksData)
    }

    fun createTagView(tagDefaultImage: TagDefaultImage, selected: Boolean = false): View {
        val view = LayoutInflater.from(this).inflate(R.layout.news_tag, null)

        // A quarter of the strip's current width, so four tabs fill the visible row; for example,
        // 1080 px gives 270 px per tab. The size is 0 if the strip has not been laid out yet.
        val btnWidth = (findCachedView(R.id.tag_layout) as HorizontalScrollView).width / 4
        val btnHeight = (findCachedView(R.id.tag_layout) as HorizontalScrollView).height
        view.layoutParams = ViewGroup.LayoutParams(btnWidth, btnHeight)

        val imageView = view.findViewById<ImageView>(R.id.imageView)!!
        if (tagDefaultImage.onImageBitmap != null && tagDefaultImage.offImageBitmap != null) {
            val imageSelector = StateListDrawable()
            imageSelector.addState(intArrayOf(android.R.attr.state_selected), BitmapDrawable(tagDefaultImage.onImageBitmap))
            // The wildcard matches any state, so it must be added after the selected state, or the
            // selected image would never be picked.
            imageSelector.addState(StateSet.WILD_CARD, BitmapDrawable(tagDefaultImage.offImageBitmap))
            imageView.setImageDrawable(imageSelector)
        }

        return view
    }

    fun showProgress() {
        // A new dialog is made only when none is showing, so overlapping loads do not stack
        // dialogs.
        if (isProgressHidden()) {
            val dialog = ProgressDialog(this)
            progressDialog = dialog
            dialog.setMessage("Loading...")
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnCancelListener(DismissOnCancelListener)
            dialog.show()
        }
    }

    /**
     * The back key cancels the dialog and this listener then dismisses it. Touches outside do not
     * cancel it.
     */
    private object DismissOnCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            dialog?.dismiss()
        }
    }
}
