/*
 * Shows the user's praised items in a two-column grid, loading them page by page from
 * HSDataSource, with pull-to-refresh, load-more and a retry action on the status layout.
 * onCreateView sets up the title, status layout, refresh layout, grid and back button, then
 * requests page 1. Each successful load adds every result's hsScanDetail to mRandomList and calls
 * notifyDataSetChanged. Refresh and retry set the page counter back to 1, and a page-1 success
 * clears the list before adding. Every request ends by closing whichever refresh or load-more
 * animation is running.
 */
package com.albeno.ar.frag.discover

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.frag.data.HSDataSource
import com.albeno.ar.util.CollectionScanDetail
import com.albeno.ar.util.HSScanDetail
import com.albeno.ar.util.ListModel
import com.albeno.ar.util.Netback
import com.albeno.ar.util.ScreenUtils
import com.albeno.sdk.util.ISARNetUtil
import com.albeno.yixun.R
import com.albeno.yixun.databinding.FragPraisedHistoryPageBinding
import com.albeno.yixun.databinding.IncDicoverContentBinding
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yixun.chime.widge.SpaceGridDecoration
import me.drakeet.multitype.MultiTypeAdapter

class PraisedFragmentNew : BaseBingingFragment<FragPraisedHistoryPageBinding>() {
    companion object {
        val TAG: String = PraisedFragmentNew::class.java.simpleName

        // 入口
        fun newInstance(title: String): PraisedFragmentNew {
            val pfn = PraisedFragmentNew()
            pfn.arguments = Bundle()
            pfn.mTitle = title
            return pfn
        }
    }

    private lateinit var mFeedAdapter: MultiTypeAdapter
    private lateinit var mContentBinding: IncDicoverContentBinding
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Backing list for the adapter; it is cleared on retry and whenever page 1 succeeds.
     */
    private var mRandomList: ArrayList<HSScanDetail>? = arrayListOf()
    var mTitle = ""
    /**
     * Next page to request: it starts at 1, is reset to 1 by refresh and retry, and goes up by one
     * after each non-empty page. For example, once pages 1 and 2 both return items it is 3, so
     * load-more asks for page 3.
     */
    private var page = 1


    /**
     * With no items this first sets the empty text, and when there is no network the error view
     * then replaces the empty view.
     */
    private fun updateStatusView() {
        if (mFeedAdapter.itemCount > 0) {
            mContentBinding.pageStatusLayout.showContent()
        } else {
            val text = resources.getString(R.string.view_random_empty_favorite)
            mContentBinding.pageStatusLayout.setEmptyText(text).showEmpty()

            if (!ISARNetUtil.isNetworkConnected(activity)) {
                mContentBinding.pageStatusLayout.showError()
            }
        }
    }


    /**
     * initContentView must run first because it assigns mContentBinding, which the refresh and
     * recycler setup both read.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        ScreenUtils.setTranslucentStatus(activity, mBinding.rlTitle)

        initContentView()
        initRefreshLayout()
        initRecyclerView()
        initBackButton()

        mContentBinding.pageStatusLayout.showLoading()
        page = 1
        loadPage(page)
    }


    private fun initContentView() {
        mBinding.tvTitle.text = resources.getString(R.string.view_my_praised)
        mContentBinding = mBinding.contentView
        mContentBinding.pageStatusLayout.setRetryListener(object : View.OnClickListener {
            override fun onClick(view: View?) { // 重新加载
                Log.d(TAG, " loadRandomData setRetryListener ")
                // The list is emptied before the status layout switches to loading and page 1 is
                // requested.
                mRandomList!!.clear()
                mContentBinding.pageStatusLayout.showLoading()
                page = 1
                loadPage(page)
            }
        })
    }


    private fun initRefreshLayout() {
        refreshLayout = mContentBinding.refreshLayout
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                Log.d(TAG, " loadRandomData onrefresh : ")
                // Refresh does not clear the list itself; the page-1 success does, so a failed
                // refresh keeps the old items.
                page = 1
                loadPage(page)
            }
        })
        refreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                Log.d(TAG, " loadRandomData loadmore : ")
                // page already points one past the last non-empty page, so this fetches the next
                // unseen page.
                loadPage(page)
            }
        })
    }


    private fun initRecyclerView() {
        mFeedAdapter = MultiTypeAdapter()
        mFeedAdapter.register(HSScanDetail::class.java, DiscoverRandomItemViewBinder())
        mContentBinding.recyclerView.addItemDecoration(SpaceGridDecoration(15, 2))
        val slm = GridLayoutManager(activity, 2)
        slm.setAutoMeasureEnabled(true)
        mContentBinding.recyclerView.layoutManager = slm
        mContentBinding.recyclerView.adapter = mFeedAdapter
        // The adapter is given mRandomList before any data arrives, so the grid starts out empty.
        refreshItems()
    }


    private fun refreshItems() {
        mFeedAdapter.setItems(mRandomList!!)
        mFeedAdapter.notifyDataSetChanged()
    }


    private fun initBackButton() {
        mBinding.ibBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as HomeActivity).onBackPressed()
            }
        })
    }


    private fun loadPage(page: Int) {
        val hdl = HSDataSource.getInstance(activity!!.application)
        hdl.collectionTopicList(page, object : Netback<ListModel<CollectionScanDetail>?>() {
            override fun success(bm: ListModel<CollectionScanDetail>?) {
                super.success(bm)
                // Here page is the callback's own parameter, the page that was requested, not the
                // field.
                if (page == 1) mRandomList!!.clear()
                if (bm != null) {
                    val dataList = bm.dataList
                    if (dataList != null) {
                        // The qualified name is needed because the callback's page parameter
                        // shadows the field; a non-empty page moves load-more on to the next one.
                        if (dataList.isNotEmpty()) this@PraisedFragmentNew.page = page + 1
                        for (item in dataList) {
                            mRandomList?.add(item.hsScanDetail)
                        }
                    }
                }
                // This runs even when the result or its list is null, so a page-1 clear still
                // reaches the grid.
                mFeedAdapter.notifyDataSetChanged()
                updateStatusView()
            }

            override fun error(msg: String?) {
                super.error(msg)
                // A failure leaves the list as it is, so existing items keep showing as content.
                updateStatusView()
            }

            // After a refresh, setLoadmoreFinished(false) makes load-more available again for the
            // new first page.
            override fun end() {
                super.end()
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                    refreshLayout.setLoadmoreFinished(false)
                } else if (refreshLayout.isLoading) {
                    refreshLayout.finishLoadmore()
                }
            }
        })
    }


    override fun getFragmentTagName(): String {
        return "tag_praisedfragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_praised_history_page
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
