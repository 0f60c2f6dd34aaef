/*
 * Shows the locally stored scan history as a two-column grid with pull-to-refresh, wrapped in a
 * page status layout for loading, empty and error views. onCreateView wires the header, refresh
 * layout and RecyclerView, then calls loadData. loadData reads every history row from HSDataSource
 * in one call, rebuilds randomList and notifies feedAdapter. randomSize is the shared counter: it
 * is zero before a refresh and holds the count of loaded rows afterwards, and loadData only fills
 * the list while it is zero. updateEmptyState runs after every load and picks the status view from
 * the adapter's item count.
 */
package com.albeno.ar.frag.discover

import android.os.Bundle
import android.util.Log
import android.view.View
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.frag.data.HSDataSource
import com.albeno.ar.util.HSScanDetail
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
import android.support.v7.widget.GridLayoutManager

class HistoryFragmentNew : BaseBingingFragment<FragPraisedHistoryPageBinding>() {

    private lateinit var contentBinding: IncDicoverContentBinding
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var feedAdapter : MultiTypeAdapter

    /**
     * Backing list for feedAdapter; loadData changes it in place and then notifies, without
     * reassigning the adapter's items.
     */
    private val randomList = ArrayList<HSScanDetail>()
    /**
     * Counts the rows loaded since the last reset, and each refresh path sets it back to 0 to
     * request a full reload. For example, after 12 rows it holds 12, and a load-more then adds
     * nothing.
     */
    private var randomSize = 0

    var mTitle : String = ""

    companion object {
        /**
         * The bundle stays empty; the title is kept only in the mTitle field of this instance.
         */
        fun newInstance(title : String): HistoryFragmentNew {
            val args = Bundle()
            val fragment = HistoryFragmentNew()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }

        private val tag = HistoryFragmentNew::class.java.simpleName

        val TAG : String get() = tag

    }

    override fun getFragmentTagName(): String {
        return "tag_historyfragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_praised_history_page
    }

    /**
     * setupHeader must run first because it assigns contentBinding, which the refresh and
     * RecyclerView setup read; loadData needs refreshLayout and feedAdapter, so it comes last.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        // 设置状态栏高度
        ScreenUtils.setTranslucentStatus(activity, mBinding!!.rlTitle)
        // 设置Title
        setupHeader()
        // 设置下拉刷新
        setupRefreshLayout()
        // 设置RecyclerView
        setupRecyclerView()
        // 设置返回
        setupBackButton()

        contentBinding.pageStatusLayout.showLoading()
        randomSize = 0
        loadData(randomSize)
    }

    private fun setupHeader() {
        mBinding!!.tvTitle.text = resources.getString(R.string.view_my_history)
        contentBinding = mBinding!!.contentView!!
        // Retry from the status page clears the rows and restarts from randomSize 0, the same path
        // as the initial load.
        contentBinding.pageStatusLayout.setRetryListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.d(TAG," loadRandomData setRetryListener ")
                randomList.clear()
                contentBinding.pageStatusLayout.showLoading()
                randomSize = 0
                loadData(randomSize)
            }
        })
    }

    private fun setupRefreshLayout() {
        refreshLayout = contentBinding.refreshLayout
        // Load-more fires only on an explicit pull-up, not automatically when the list reaches its
        // end.
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setOnRefreshListener (object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                Log.d(TAG,  " loadRandomData onrefresh : ")
                randomSize = 0
                loadData(randomSize)
            }
        })
        refreshLayout.setOnLoadmoreListener(object : OnLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                Log.d(TAG,  " loadRandomData loadmore : ")
                // randomSize is not reset here, so a load-more after a non-empty refresh skips
                // both branches of loadData and only ends the load indicator.
                loadData(randomSize)
            }
        })
    }

    private fun setupRecyclerView() {
        feedAdapter = MultiTypeAdapter()
        feedAdapter.register(HSScanDetail::class.java, DiscoverRandomItemViewBinder())
        contentBinding.recyclerView.addItemDecoration(SpaceGridDecoration(15,2))
        val gridLayoutManager = GridLayoutManager(activity, 2)
        gridLayoutManager.setAutoMeasureEnabled(true)
        contentBinding.recyclerView.layoutManager = gridLayoutManager
        contentBinding.recyclerView.adapter = feedAdapter
        refreshAdapter()
    }

    private fun refreshAdapter() {
        feedAdapter.items = randomList
        feedAdapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupBackButton() {
        mBinding!!.ibBack.setOnClickListener(object : View.OnClickListener{
            // This assumes the host is HomeActivity; with any other host the cast throws.
            override fun onClick(v: View?) {
                (activity as HomeActivity).onBackPressed()
            }
        })
    }

    private fun loadData(overlapID: Int) {

        val hsDataSource = HSDataSource.getInstance(activity!!.application)
        val details: List<HSScanDetail> = hsDataSource.doGetHisotryData()

        // A pending load-more is ended and marked finished before any data is handled. After one
        // pull-up, no further load-more is offered until a refresh clears that flag.
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadmore()
            refreshLayout.setLoadmoreFinished(true)
        }

        // The whole history is read at once, so only a refresh (randomSize 0: start, retry or
        // pull-down) fills the list; a load-more has nothing further to add.
        if (details.isNotEmpty() && randomSize <= 0) {
            // Old rows are dropped before the new batch is appended.
            if (randomSize <= 0) { //刷新
                if (randomList.isNotEmpty()){ //复原
                    randomList.clear()
                    feedAdapter.notifyDataSetChanged()
                }
            }
            //待绑定的item
            randomSize += details.size
            for (item in details) {
                randomList.add(item)
            }

            Log.d(TAG,  " loadRandomData mRandomSize : $randomSize mRandomList.size : ${randomList.size}")
            feedAdapter.notifyDataSetChanged()
            // After a refresh, load-more is re-enabled; when details is empty the branch below
            // finishes the refresh indicator.
            if (refreshLayout.isRefreshing) { //refresh发生, 完成一次加载就可以
                refreshLayout.finishRefresh()
                refreshLayout.setLoadmoreFinished(false)
            } else if (refreshLayout.isLoading) { //loadmore发生, 下次还要加载
                refreshLayout.finishLoadmore()
            }
        } else if (randomSize <= 0) {
            // An empty history on refresh drops the old rows and ends the refresh indicator.
            randomList.clear()
            feedAdapter.notifyDataSetChanged()
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh()
            }
        }
        updateEmptyState()
    }

    private fun updateEmptyState(){
        // With no rows, the empty view is shown first; without a network, the error view then
        // replaces it, so offline wins over empty.
        if(feedAdapter.itemCount <= 0){
            //没有数据 显示空页面
            contentBinding.pageStatusLayout.setEmptyText(resources.getString(R.string.view_random_empty_history)).showEmpty()

            //如果没有网络 显示错误页面
            if(!ISARNetUtil.isNetworkConnected(activity)){
                contentBinding.pageStatusLayout.showError()
            }
        }else{
            //有数据 显示内容页面
            contentBinding.pageStatusLayout.showContent()
        }
    }
}
