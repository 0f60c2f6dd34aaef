/*
 * Shows an author's page: a collapsing header with the author's avatar over a two-column grid of
 * that author's items, fetched page by page. onCreateView runs the init steps in order, because
 * initRefresh and initAdapter need mContentBinding, and loadData and loadAuthorInfo need authorId
 * from initAdapter. loadData's callbacks rebuild or extend mItems, and showData then notifies the
 * adapter and stops the refresh indicators. loadAuthorInfo runs alongside on a pool thread and
 * swaps the BrandBrief row in place when it returns. mItems is the same list the adapter holds, so
 * every change is a mutation followed by a notify.
 */
package com.albeno.ar.frag.discover

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.frag.data.HSDataSource
import com.albeno.ar.util.EyegicLog
import com.albeno.ar.util.HSScanDetail
import com.albeno.ar.util.ListModel
import com.albeno.ar.util.Netback
import com.albeno.sdk.model.ISARPersonalInfo
import com.albeno.sdk.util.ISARNetUtil
import com.albeno.sdk.util.ISARThreadPool
import com.albeno.yixun.R
import com.albeno.yixun.databinding.FragBrandBinding
import com.albeno.yixun.databinding.IncDicoverContentBinding
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yixun.chime.widge.SpaceGridDecoration
import me.drakeet.multitype.MultiTypeAdapter

class BrandFragment : BaseBingingFragment<FragBrandBinding>() {

    private lateinit var mFeedAdapter: MultiTypeAdapter
    private lateinit var mContentBinding: IncDicoverContentBinding
    /**
     * Zero-based index of the next page to request; loadData sends it as a one-based number.
     */
    private var page = 0
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Assigned to the adapter once in updateAdapterItems, so adding or clearing here changes what
     * the adapter shows.
     */
    private var mItems = ArrayList<Any>()
    /**
     * Read from HomeActivity in initAdapter and used by both loadData and loadAuthorInfo.
     */
    private var authorId = ""
    // 作者信息（名称、简介、电话、地址与头像），由 loadAuthorInfo 填入
    private var brandBrief = BrandBrief("", "", "", "")
    /**
     * Set by loadAuthorInfo and reloaded into both avatar views whenever showData builds the
     * header.
     */
    private var authorLogo = ""
    var mTitle = ""

    /**
     * Appends a page to mItems, then notifies and ends the active refresh or load-more. When added
     * is true the list was just cleared, so the brief and the category row come first.
     */
    private fun showData(newItems: ArrayList<HSScanDetail>?, added: Boolean) {
        if (activity == null) return
        if (added) {
            mBinding.tvTitle.text = resources.getString(R.string.view_personal_page_title)
            Glide.with(activity!!).load(authorLogo).apply(RequestOptions().placeholder(R.drawable.author_icon)).into(mBinding.circleImgView)
            Glide.with(activity!!).load(authorLogo).apply(RequestOptions().placeholder(R.drawable.author_icon)).into(mBinding.titleIcon)
            // This may still be the placeholder brief if the author info has not arrived;
            // loadAuthorInfo later replaces it at its index.
            mItems.add(brandBrief)
            val categoryText = resources.getString(R.string.view_personal_page_ar_list)
            mItems.add(DiscoverCategory(1, categoryText))
        }
        newItems?.let {
            for (item in newItems) {
                mItems.add(item)
            }
        }
        EyegicLog.d("brand_data", " loadRandomData mRandomSize : $page mItems.size : ${mItems.size}")
        mFeedAdapter.notifyDataSetChanged()
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
            // Clears the no-more-data flag that an earlier empty page may have set, so a refresh
            // makes load-more possible again.
            refreshLayout.setLoadmoreFinished(false)
        } else if (refreshLayout.isLoading) {
            refreshLayout.finishLoadmore()
        }
    }

    /**
     * Uses the adapter's item count. Both empty and error can apply, and the error view is shown
     * last when there is no network.
     */
    private fun updateEmptyState() {
        if (activity == null) return
        if (mFeedAdapter.itemCount <= 0) {
            mContentBinding.pageStatusLayout.setEmptyText(resources.getString(R.string.view_random_empty_random)).showEmpty()
            if (!ISARNetUtil.isNetworkConnected(activity)) {
                mContentBinding.pageStatusLayout.showError()
            }
        } else {
            mContentBinding.pageStatusLayout.showContent()
        }
    }

    companion object {

        fun newInstance(title: String): BrandFragment {
            val args = Bundle()
            val fragment = BrandFragment()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }
    }

    /**
     * Shows the loading state, then starts the first page and the author request at the same time.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        initContentView()
        initRefresh()
        initAdapter()
        initToolbar()
        mContentBinding.pageStatusLayout.showLoading()
        page = 0
        loadData(page)
        loadAuthorInfo()
    }

    /**
     * The author's details come from the editor-info API on a pool thread; the header row and the
     * avatars are updated when they arrive.
     */
    private fun loadAuthorInfo() {
        val home = activity as HomeActivity
        ISARThreadPool.INSTANCE.execute {
            // Takes the first entry of the result. An empty list or a different type gives null,
            // and nothing is updated.
            val info = home.getEditorInfoList(0, 1, authorId, mLocale.language, false)?.firstOrNull() as? ISARPersonalInfo
            home.runOnUiThread {
                // The activity check skips the update if the fragment was detached while the
                // request was running.
                if (info != null && activity != null) {
                    brandBrief = BrandBrief(info.getmBrand() ?: "", info.getmBrandProfile() ?: "", info.getmPhone() ?: "", info.getmAddress() ?: "")
                    authorLogo = info.getmEditorLogo() ?: ""
                    Glide.with(home).load(authorLogo).apply(RequestOptions().placeholder(R.drawable.author_icon)).into(mBinding.circleImgView)
                    Glide.with(home).load(authorLogo).apply(RequestOptions().placeholder(R.drawable.author_icon)).into(mBinding.titleIcon)
                    // The brief row exists only after the first page is shown. If it is absent,
                    // showData adds the updated brief later.
                    val i = mItems.indexOfFirst { it is BrandBrief }
                    if (i >= 0) {
                        mItems[i] = brandBrief
                        mFeedAdapter.notifyItemChanged(i)
                    }
                }
            }
        }
    }

    private fun initContentView() {
        mContentBinding = mBinding.contentView!!
        // Retry starts over: it drops all rows and reloads from page 0.
        mContentBinding.pageStatusLayout.setRetryListener(View.OnClickListener {
            EyegicLog.d("brand_data", " loadRandomData retry ")
            mItems.clear()
            mContentBinding.pageStatusLayout.showLoading()
            page = 0
            loadData(page)
        })
        mBinding.collapsingToolbar.contentScrim = resources.getDrawable(R.drawable.bg_titlebar)
    }

    private fun initRefresh() {
        refreshLayout = mContentBinding.refreshLayout
        // Load-more then starts only from the user's pull, not on reaching the end.
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setOnRefreshListener { layout ->
            EyegicLog.d("brand_data", " loadRandomData onrefresh : ")
            page = 0
            loadData(page)
        }
        refreshLayout.setOnLoadmoreListener { layout ->
            EyegicLog.d("brand_data", " loadRandomData loadmore : ")
            // After each successful load, page already points at the next page.
            loadData(page)
        }
    }

    private fun initAdapter() {
        authorId = (activity as HomeActivity).authorId
        mFeedAdapter = MultiTypeAdapter()
        mFeedAdapter.register(BrandBrief::class.java, BrandBriefViewBinder())
        mFeedAdapter.register(DiscoverCategory::class.java, DiscoverCategoryViewBinder())
        mFeedAdapter.register(HSScanDetail::class.java, DiscoverRandomItemViewBinder())
        mContentBinding.recyclerView.addItemDecoration(SpaceGridDecoration(15, 2))
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.setAutoMeasureEnabled(true)
        // view type 2 takes one column, the others span both columns
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                EyegicLog.d("brand_data", " position : $position viewType : ${mFeedAdapter.getItemViewType(position)}")
                // Positions from the number of registered types (three) onward always take one
                // column. For example, position 0 (brief) spans 2, position 2 (an item) takes 1,
                // and position 5 takes 1 without looking up its type.
                return if (position >= mFeedAdapter.typePool.size()) {
                    1
                } else if (mFeedAdapter.getItemViewType(position) == 2) {
                    1
                } else {
                    2
                }
            }
        }
        mContentBinding.recyclerView.layoutManager = layoutManager
        mContentBinding.recyclerView.adapter = mFeedAdapter
        // Hands the shared mItems list to the adapter.
        updateAdapterItems()
    }

    private fun updateAdapterItems() {
        mFeedAdapter.items = mItems
        mFeedAdapter.notifyDataSetChanged()
    }

    private fun initToolbar() {
        mBinding.toolbar.setNavigationOnClickListener { (activity as HomeActivity).onBackPressed() }
        mBinding.appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val maxScroll = appBarLayout?.totalScrollRange ?: 0
            // For example, an offset of -150 with a range of 300 gives 0.5. A zero range makes the
            // float division give NaN or infinity instead of throwing.
            val percentage = Math.abs(verticalOffset).toFloat() / maxScroll
            EyegicLog.d("brand_data", " maxScroll : $maxScroll percentage : $percentage")
            updateTitleAlpha(percentage)
        })
    }

    /**
     * The title fades in over the second half of the collapse: 0.75 gives an alpha of 0.5. The
     * small icon replaces the large avatar only at exactly full collapse.
     */
    private fun updateTitleAlpha(percentage: Float) {
        if (percentage > 0.5f) {
            mBinding.tvTitle.alpha = (percentage - 0.5f) * 2.0f
        } else {
            mBinding.tvTitle.alpha = 0f
        }
        mBinding.titleIcon.visibility = if (percentage == 1.0f) View.VISIBLE else View.INVISIBLE
        mBinding.circleImgView.visibility = if (mBinding.titleIcon.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }

    private fun loadData(i: Int) {
        val dataSource = HSDataSource.getInstance(activity!!.application)
        // Negative input is clamped to 0. The pre-increment makes the request one-based, so i = 0
        // asks for page 1.
        var index = Math.max(i, 0)
        dataSource.userTopicList(authorId, ++index, object : Netback<ListModel<HSScanDetail>>() {
            override fun success(data: ListModel<HSScanDetail>?) {
                super.success(data)
                if (i == 0) {
                    // A first-page result replaces the list, so a refresh or retry does not
                    // duplicate rows.
                    mItems.clear()
                }
                page = i + 1
                // If dataList is null or not an ArrayList, this gives null; no rows are appended
                // and load-more is marked finished.
                val items = data?.dataList as? ArrayList<HSScanDetail>
                // Only the first page adds the header and category row before its items.
                showData(items, i == 0)
                updateEmptyState()
                if (null == items || items.isEmpty()) {
                    refreshLayout.setLoadmoreFinished(true)
                }
            }

            override fun error(msg: String?) {
                super.error(msg)
                // Only first-page failures stop a running load-more and mark it finished. Later
                // pages just leave the existing rows.
                if (Math.max(i, 0) == 0) {
                    if (refreshLayout.isLoading) {
                        refreshLayout.finishLoadmore()
                        refreshLayout.setLoadmoreFinished(true)
                    }
                }
                updateEmptyState()
            }

            override fun end() {
                super.end()
                // Stops whichever indicator is still running. After showData has already stopped
                // them, neither branch applies.
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                } else if (refreshLayout.isLoading) {
                    refreshLayout.finishLoadmore()
                }
            }
        })
    }

    override fun getFragmentTagName(): String {
        return "tag_personalfragment"
    }

    override fun getLayoutId(): Int = R.layout.frag_brand

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
