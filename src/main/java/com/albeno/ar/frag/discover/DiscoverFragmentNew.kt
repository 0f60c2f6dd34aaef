/*
 * Shows a discovery feed as a vertical list of sections: liked topics, local history and a paged
 * list of recommended items, which a keyword search can replace with result pages. All sections
 * live in mItems and are shown through one MultiTypeAdapter. Network callbacks and handler
 * messages change mItems or the shared mRandomList, re-sort by tag, notify the adapter, and then
 * settle the refresh layout and the page status view. The flags isSearching, mRandomSize and
 * searchPage decide whether refresh, load-more and retry go to the recommendation feed or to the
 * current search.
 */
package com.albeno.ar.frag.discover

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.albeno.ar.activity.HomeActivity
import com.albeno.ar.frag.data.HSDataSource
import com.albeno.ar.util.CollectionScanDetail
import com.albeno.ar.util.HSScanDetail
import com.albeno.ar.util.ListModel
import com.albeno.ar.util.Netback
import com.albeno.ar.util.ScreenUtils
import com.albeno.sdk.util.ISARConstants
import com.albeno.sdk.util.ISARNetUtil
import com.albeno.sdk.util.ISARThreadPool
import com.albeno.yixun.R
import com.albeno.yixun.databinding.FragDiscoverBinding
import com.albeno.yixun.databinding.IncDicoverContentBinding
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import me.drakeet.multitype.MultiTypeAdapter
import java.util.LinkedList

/**
 * The binding type argument gives mBinding its views, and getLayoutId supplies the matching
 * layout.
 */
class DiscoverFragmentNew : BaseBingingFragment<FragDiscoverBinding>() {
    /**
     * Bound from mBinding.contentView in initContentBinding; the refresh layout, recycler view and
     * status layout are all taken from it.
     */
    private lateinit var mContentBinding: IncDicoverContentBinding
    /**
     * Set true only by a search from the keyboard and false only by the cancel button; it picks
     * the section title, the empty text and where refresh, load-more and retry go.
     */
    private var isSearching: Boolean = false
    /**
     * Next recommendation page to ask for. It is reset to 0 before each full reload and goes up by
     * one for each successful response with a non-null list.
     */
    private var mRandomSize: Int = 0
    private lateinit var refreshLayout: SmartRefreshLayout
    /**
     * The `what` code for the branch in mHandler that replaces mRandomList with a list from the
     * message.
     */
    private val mRefreshWhat = 1000
    // 适配相关
    private var mItems: LinkedList<DiscoverBase> = LinkedList()
    /**
     * The adapter has DiscoverBrief and DiscoverRandom registered, so every entry in mItems must
     * be one of those two classes.
     */
    private lateinit var mFeedAdapter: MultiTypeAdapter
    /**
     * Passed as the list of the single tagRandom section; later pages only append to it and never
     * add a second section.
     */
    private var mRandomList: ArrayList<HSScanDetail> = ArrayList()
    // 当前搜索关键字
    private var searchKeyword: String = ""
    // 搜索结果的下一页
    private var searchPage = 0

    /**
     * Set by newInstance on the instance itself and not written into the arguments Bundle.
     */
    var mTitle = ""

    companion object {
        val TAG = DiscoverFragmentNew::class.java.simpleName
        /**
         * The arguments Bundle is left empty, so the title lives only in mTitle.
         */
        fun newInstance(title: String): DiscoverFragmentNew {
            val f = DiscoverFragmentNew()
            val args = Bundle()
            f.arguments = args
            f.mTitle = title
            return f
        }
    }

    /**
     * Every message ends with a re-sort and adapter notify after its branch, including a message
     * whose `what` matches no branch.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Messages can arrive after the fragment has left its activity, and the branches below
            // use resources and views.
            if (activity == null) {
                return
            }
            when (msg.what) {
                mRefreshWhat -> {
                    // The existing random section is built on this same list, so clearing and
                    // refilling it swaps that section's rows without creating a new one.
                    mRandomList.clear()
                    mFeedAdapter.notifyDataSetChanged()
                    mRandomList.addAll(msg.obj as ArrayList<HSScanDetail>)
                    if (mRandomList.isNotEmpty()) {
                        var isExist = false
                        for (base in mItems) {
                            if (base.tag == DiscoverBase.tagRandom) {
                                isExist = true
                            }
                        }
                        Log.d(TAG, " loadRandomData mRandomSize : $mRandomSize mRandomList.size : ${mRandomList.size} isExist : $isExist")
                        // The tagRandom section is added only when none exists, so mItems never
                        // holds two random sections; its title depends on whether a search is
                        // active.
                        if (isSearching) {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.tagRandom, resources.getString(R.string.view_search_result), mRandomList))
                            }
                        } else {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.tagRandom, resources.getString(R.string.view_hot_list), mRandomList))
                            }
                        }
                    }

                    updateViews()
                }
                // MSG_RANDOM_LOAD_SUCCESS appends a further page to the shared list. It does not
                // check whether a random section exists, so the rows only appear once some other
                // path has added that section.
                MSG_RANDOM_LOAD_SUCCESS -> {
                    val list = msg.obj as ArrayList<HSScanDetail>
                    mRandomList.addAll(list)
                    updateViews()
                }
                MSG_RANDOM_LOAD_NULL -> {
                    // With no further rows, load-more is stopped and marked finished; updateViews
                    // turns it back on after the next refresh.
                    if (refreshLayout.isLoading) {
                        refreshLayout.finishLoadmore()
                        refreshLayout.setLoadmoreFinished(true)
                    }
                    updateEmptyState()
                }
            }

            sortItems()
            mFeedAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Call after every data change: after a pull-to-refresh it ends the spinner and re-enables
     * load-more, and after a load-more it ends that spinner.
     */
    private fun updateViews() {
        mFeedAdapter.notifyDataSetChanged()
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
            refreshLayout.setLoadmoreFinished(false)
        } else if (refreshLayout.isLoading) {
            refreshLayout.finishLoadmore()
        }
        updateEmptyState()
    }

    /**
     * Only an empty mItems shows a placeholder. The empty text follows the search state, and when
     * there is no network the error view replaces it.
     */
    private fun updateEmptyState() {
        if (mItems.size <= 0) {
            if (isSearching) {
                mContentBinding.pageStatusLayout.setEmptyText(resources.getString(R.string.view_random_empty_search)).showEmpty()
            } else {
                mContentBinding.pageStatusLayout.setEmptyText(resources.getString(R.string.view_random_empty_random)).showEmpty()
            }
            if (!ISARNetUtil.isNetworkConnected(activity)) {
                mContentBinding.pageStatusLayout.showError()
            }
        } else {
            mContentBinding.pageStatusLayout.showContent()
        }
    }

    /**
     * The order matters: the content binding must exist before the refresh layout and recycler
     * view are taken from it, and the adapter and refreshLayout must be set before
     * reloadRandomData, whose callbacks use both.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        ScreenUtils.setTranslucentStatus(activity, mBinding.rlTitle)
        // init content view
        initContentBinding()
        // 初始化 soft refresh layout
        initRefreshLayout()
        // init multiType adapter
        initAdapter()
        // init listener for view
        bindListeners()

        // The loading view stays until a callback calls updateEmptyState.
        mContentBinding.pageStatusLayout.showLoading()

        // 初始化完毕后开始第一次加载数据
        reloadRandomData()
    }

    /**
     * Asks for the first page of liked topics and turns each result into its HSScanDetail for one
     * tagPraise section.
     */
    private fun loadCollectionTopics() {
        val dataSource = HSDataSource.getInstance(activity?.application!!)
        dataSource.collectionTopicList(1, object : Netback<ListModel<CollectionScanDetail>>() {
            override fun success(t: ListModel<CollectionScanDetail>?) {
                super.success(t)
                val results = t?.dataList
                if (results != null) {
                    var isExist = false
                    for (base in mItems) {
                        if (base.tag == DiscoverBase.tagPraise) {
                            isExist = true
                        }
                    }

                    // Adds the section only when no tagPraise entry exists and the result list is
                    // not empty; a null or empty response leaves mItems unchanged.
                    if (!isExist) {
                        if (results.isNotEmpty()) {
                            val topics = ArrayList<HSScanDetail>()
                            for (r in results) {
                                topics.add(r.hsScanDetail)
                            }
                            mItems.add(DiscoverBrief(DiscoverBase.tagPraise, resources.getString(R.string.view_my_praised), topics))
                            sortItems()
                            mFeedAdapter.notifyDataSetChanged()

                        }
                    }
                }
            }
        })
    }

    /**
     * Reads history synchronously from the data source, unlike the two network loads.
     */
    private fun loadHistory() {
        val results = HSDataSource.getInstance(activity?.application!!).doGetHisotryData()

        var isExist = false
        for (base in mItems) {
            if (base.tag == DiscoverBase.tagHistory) {
                isExist = true
            }
        }
        // Adds a tagHistory section only once and only when there is history to show.
        if (!isExist) {
            if (results.isNotEmpty()) {
                mItems.add(DiscoverBrief(DiscoverBase.tagHistory, resources.getString(R.string.view_my_history), results))
                sortItems()
                mFeedAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The flag is set while the fragment is resumed and cleared in onPause, so it only applies
     * while this screen is in front.
     */
    override fun onResume() {
        super.onResume()
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }

    override fun onPause() {
        super.onPause()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }

    private fun initContentBinding() {
        mContentBinding = mBinding.contentView
        mContentBinding.pageStatusLayout.setRetryListener(View.OnClickListener {
            Log.d(TAG, " loadRandomData setRetryListener ")
            retryLoad()
        })
    }

    /**
     * Empties the list and shows the loading view, then repeats whichever load fits the current
     * mode; in search mode the old rows are replaced only when page 0 succeeds.
     */
    private fun retryLoad() {
        mItems.clear()
        mContentBinding.pageStatusLayout.showLoading()
        mRandomSize = 0
        if (isSearching) {
            searchRecommend(searchKeyword)
        } else {
            reloadRandomData()
        }
    }

    /**
     * 初始化 softLayout.
     */
    private fun initRefreshLayout() {
        // Load-more starts only from the user's gesture, because auto load-more is turned off.
        refreshLayout = mContentBinding.refreshLayout
        refreshLayout.setEnableAutoLoadmore(false)
        refreshLayout.setOnRefreshListener {
            Log.d(TAG, " loadRandomData onrefresh : ")
            // Refresh starts again from page 0 in both modes; searchRecommend uses its default
            // page of 0 here.
            mRandomSize = 0
            if (isSearching) {
                searchRecommend(searchKeyword)
            } else {
                reloadRandomData()
            }
        }

        // During normal browsing the next page is mRandomSize; for example, after page 0 succeeds
        // mRandomSize is 1, so load-more asks for page 1.
        refreshLayout.setOnLoadmoreListener {
            Log.d(TAG, " loadRandomData loadmore : ")
            if (isSearching) {
                // Load-more during a search asks for the next page of the keyword's results.
                searchRecommend(searchKeyword, searchPage)
            } else {
                loadRecommend(mRandomSize)
            }
        }

    }

    /**
     * 重新开始获取数据
     */
    private fun reloadRandomData() {
        // Resets the page counter and both lists, then starts all three section loads. The
        // sections may arrive in any order, and sortItems puts them back in tag order each time.
        mRandomSize = 0
        mRandomList.clear()
        mItems.clear()
        loadCollectionTopics()
        loadHistory()
        loadRecommend(mRandomSize)
    }

    /**
     * 初始化适配
     */
    private fun initAdapter() {
        // Each section class needs its own view binder, or the adapter cannot show entries of that
        // type.
        mFeedAdapter = MultiTypeAdapter()
        mFeedAdapter.register(DiscoverBrief::class.java, DiscoverBriefViewBinder())
        mFeedAdapter.register(DiscoverRandom::class.java, DiscoverRandomViewBinder())
        val layoutManager =  LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mContentBinding.recyclerView.layoutManager = layoutManager
        mContentBinding.recyclerView.adapter = mFeedAdapter
        bindItems()
    }

    /**
     * Later code changes mItems in place and calls notifyDataSetChanged without setting the
     * adapter's items again.
     */
    private fun bindItems() {
        mFeedAdapter.items = mItems
        mFeedAdapter.notifyDataSetChanged()
    }

    /**
     * Sorts by ascending tag, so tags 3, 1, 2 come out as 1, 2, 3, whichever load finished first.
     */
    private fun sortItems() {
        mItems.sortWith(Comparator { o1, o2 -> o1.tag - o2.tag })
    }

    private fun bindListeners() {
        mBinding.ibBack.setOnClickListener {
            hideSoftInputFromWindow()
            (activity as HomeActivity).onBackPressed()
        }

        // The search keyword is taken from the trimmed text on every editor action, but a search
        // starts only for the IME search action or Enter; an empty keyword still starts a search.
        mBinding.etSearch.setOnEditorActionListener { v, actionId, event ->
            val text = mBinding.etSearch.text.toString().trim()
            searchKeyword = text
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                mRandomSize = 0
                mItems.clear()
                mContentBinding.pageStatusLayout.showLoading()
                isSearching = true
                searchRecommend(searchKeyword)
            }
            // Returning true consumes every editor action, including ones that did not start a
            // search.
            true
        }
        // The search field stays left-aligned after it loses focus while the clear icon is
        // showing, meaning the field still has text.
        mBinding.etSearch.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                mBinding.etSearch.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                mBinding.tvCancel.visibility = View.VISIBLE
            } else {
                // ivClear is visible only when the field has text, as set by the TextWatcher
                // below.
                if (mBinding.ivClear.visibility != View.VISIBLE) {
                    mBinding.etSearch.gravity = Gravity.CENTER
                    mBinding.tvCancel.visibility = View.GONE
                }
            }
        }
        mBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString())) {
                    mBinding.ivClear.visibility = View.VISIBLE
                } else {
                    mBinding.ivClear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Clearing the text hides ivClear through the TextWatcher but does not leave search mode.
        mBinding.ivClear.setOnClickListener {
            mBinding.etSearch.text.clear()
        }
        // Cancel resets the search box and, only when a search was active, returns to the normal
        // feed through a full reload.
        mBinding.tvCancel.setOnClickListener {
            mBinding.etSearch.text.clear()
            mBinding.etSearch.clearFocus()
            mBinding.etSearch.gravity = Gravity.CENTER
            mBinding.tvCancel.visibility = View.GONE
            hideSoftInputFromWindow()
            if (isSearching) {
                isSearching = false
                mItems.clear()
                mContentBinding.pageStatusLayout.showLoading()
                mRandomSize = 0
                reloadRandomData()
            }
        }
    }

    /**
     * If the cancel button is showing, this clicks it synchronously and returns true. Otherwise it
     * returns whether a search is still active, which can be true when the field lost focus with
     * empty text while results were showing.
     */
    fun isNeedCancelSearch(): Boolean {
        if (mBinding.tvCancel.visibility == View.VISIBLE) {
            mBinding.tvCancel.performClick()
            return true
        } else {
            return isSearching
        }
    }

    /**
     * Nothing happens when mContext is null or the input method manager is not active.
     */
    fun hideSoftInputFromWindow() {
        mContext?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(mBinding.etSearch.windowToken, 0) //隐藏键盘
            }
        }
    }


    /**
     * The activity is cast to HomeActivity before the pool thread starts, so the fragment must be
     * attached when this is called.
     */
    fun loadPraisedList() {
        val home = activity as HomeActivity
        ISARThreadPool.INSTANCE.execute(object : Runnable {
            override fun run() {
                // This runs on a pool thread. Results are passed to the main thread through
                // mHandler.
                val praiseTopics = home.getPraiseTopics(
                        0,
                        5,
                        ISARConstants.APP_IMEI,
                        mLocale.language,
                        false)
                // A null or empty result sends no message.
                if (praiseTopics != null && praiseTopics.isNotEmpty()) {
                    // MSG_RANDOM_LOAD_PRAISED has no branch in handleMessage, so the only effect is
                    // the re-sort and redraw that always run at the end.
                    val msg = mHandler.obtainMessage(MSG_RANDOM_LOAD_PRAISED, praiseTopics)
                    mHandler.sendMessage(msg)
                }
            }

        })
    }

    /**
     * 通过页码获取服务器推荐数据
     */
    private fun loadRecommend(
            page: Int ) {
        // Requests one recommendation page with no keyword; the results go to the shared
        // mRandomList, and the first non-empty response creates the random section.
        val dataSource = HSDataSource.getInstance(activity?.application!!)
        dataSource.hsRecommend(page,null, object : Netback<ListModel<HSScanDetail>>() {
            override fun success(t: ListModel<HSScanDetail>?) {
                super.success(t)
                // A response that arrives after the fragment is detached is dropped, because the
                // code below uses resources and views.
                if (!this@DiscoverFragmentNew.isAdded) return
                mFeedAdapter.notifyDataSetChanged()
                val results = t?.dataList
                // A null list leaves mRandomSize unchanged, so the next load-more asks for the
                // same page again.
                if (results != null) {

                    mRandomSize += 1

                    var isExist = false
                    mRandomList.addAll(results)
                    if (mRandomList.isNotEmpty()) {
                        for (base in mItems) {
                            if (base.tag == DiscoverBase.tagRandom) {
                                isExist = true
                            }
                        }
                        Log.d(TAG, " loadRandomData mRandomSize : $mRandomSize mRandomList.size : ${mRandomList.size} isExist : $isExist")
                        if (isSearching) {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.tagRandom, resources.getString(R.string.view_search_result), mRandomList))
                            }
                        } else {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.tagRandom, resources.getString(R.string.view_hot_list), mRandomList))
                            }
                        }
                    }
                }
                // updateViews already calls updateEmptyState, so the status view is set twice on
                // this path.
                updateViews()
                updateEmptyState()
            }

            override fun error(msg: String?) {
                super.error(msg)
                if (!this@DiscoverFragmentNew.isAdded) return
                // A toast appears only for a refresh or load-more started by the user; a failed
                // first load shows the empty or error state instead.
                if (refreshLayout.isRefreshing) {
                    Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show()
                } else if (refreshLayout.isLoading) {
                    Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show()
                }
                updateViews()
                updateEmptyState()
            }
        })
    }

    /**
     * 通过关键字获取服务器推荐数据
     */
    private fun searchRecommend(keyword: String, page: Int = 0) {
        // The same endpoint as loadRecommend, with the keyword passed. Page 0 clears all sections,
        // and each response with a non-null list sets searchPage to the next page for load-more.
        val dataSource = HSDataSource.getInstance(activity?.application!!)
        dataSource.hsRecommend(page,keyword, object : Netback<ListModel<HSScanDetail>>() {
            override fun success(t: ListModel<HSScanDetail>?) {
                super.success(t)
                if (!this@DiscoverFragmentNew.isAdded) return
                // The first page of a search replaces every section, including praise and history,
                // so the page shows only the results for the keyword; later pages append.
                if (page == 0) {
                    mRandomList.clear()
                    mItems.clear()
                }
                mFeedAdapter.notifyDataSetChanged()
                val results = t?.dataList
                if (results != null) {
                    // For example, page 0 sets searchPage to 1 and page 1 sets it to 2; a null
                    // list leaves it unchanged.
                    searchPage = page + 1
                    var isExist = false
                    mRandomList.addAll(results)
                    if (mRandomList.isNotEmpty()) {
                        // After the first page the section already exists and shares mRandomList.
                        for (base in mItems) {
                            if (base.tag == DiscoverBase.tagRandom) {
                                isExist = true
                            }
                        }
                        Log.d(TAG, " loadRandomData mRandomSize : $mRandomSize mRandomList.size : ${mRandomList.size} isExist : $isExist")

                        if (isSearching) {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.tagRandom, resources.getString(R.string.view_search_result), mRandomList))
                            }
                        } else {
                            if (!isExist) {
                                mItems.add(DiscoverRandom(DiscoverBase.tagRandom, resources.getString(R.string.view_hot_list), mRandomList))
                            }
                        }
                    }
                }
                updateViews()
                updateEmptyState()
            }

            // Failures leave searchPage unchanged, so a later load-more asks for the same page
            // again.
            override fun error(msg: String?) {
                super.error(msg)
                if (!this@DiscoverFragmentNew.isAdded) return
                if (refreshLayout.isRefreshing) {
                    Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show()
                } else if (refreshLayout.isLoading) {
                    Toast.makeText(activity, "获取数据失败，请重试", Toast.LENGTH_SHORT).show()
                }
                updateViews()
                updateEmptyState()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_discover
    }

    /**
     * A fixed name that does not depend on the title.
     */
    override fun getFragmentTagName(): String {
        return "tag_discoverfragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
