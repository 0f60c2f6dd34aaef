/*
 * Shows the user's scan history in a pull-to-refresh list. onActivityCreated calls reloadData,
 * which clears the adapter and counters and shows the loading view; requestData then fetches
 * records from HSDataSource on ISARThreadPool. The worker never touches views: it posts one
 * message to uiHandler, with the load type in arg1, and handleMessage updates the adapter, tip and
 * loading views on the main thread. Pull and load-more gestures from CXListView reach onRefresh
 * and onLoadMore and reuse the same path. itemCount is written by both the worker and the handler,
 * and loadedTotal by the worker and resetState.
 */
package com.albeno.ar.frag;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.adapter.PersonalRandomAdapter;
import com.albeno.ar.db.DBHelper;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.widget.CXListView;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements XListView.IXListViewListener {

    private PersonalRandomAdapter adapter;

    private EyegicLoadImageView loadingView;

    private TextView tipView;

    /**
     * Number of items in the list. The worker adds each batch size and sets it to 0 on a pull, and
     * the SUCCESS branch then overwrites it with adapter.getListSize().
     */
    private int itemCount = 0;

    /**
     * Running count of records received since the last resetState; a pull does not clear it. While
     * it is 0, an empty or null result is reported as MSG_RANDOM_LOAD_FAILD, otherwise as
     * MSG_RANDOM_LOAD_NULL.
     */
    private int loadedTotal = 0;

    private int pageSize = 10;

    private CXListView listView = null;

    private ImageButton backButton;

    /**
     * Root container handed to initDiscoverFragmentAnimation; it is assigned inside initViews.
     */
    private RelativeLayout historyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Forces the window out of fullscreen while this page is shown; onHiddenChanged reapplies
        // the flag each time the fragment becomes visible again.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View view = inflater.inflate(R.layout.act_history_page, null);
        ScreenUtils.setTranslucentStatus(getActivity(), view.findViewById(R.id.rl_history_page_title));
        // initViews must run before the animation setup because it is what assigns
        // historyContainer; in the reverse order the animation would receive null.
        initViews(view);
        initDiscoverFragmentAnimation(historyContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, because requestData calls
        // getActivity().getApplication().
        reloadData();
    }

    private void initViews(View rootView) {
        listView = (CXListView) rootView.findViewById(R.id.xlv_discover_bottom_list);
        adapter = new PersonalRandomAdapter(getActivity(), MODE_RANDOM_LIST_HISTORY);
        historyContainer = (RelativeLayout) rootView.findViewById(R.id.rl_frag_home_history);

        loadingView = (EyegicLoadImageView) rootView.findViewById(R.id.pgb_discover_load);
        tipView = (TextView) rootView.findViewById(R.id.tv_discover_tip);

        backButton = (ImageButton) rootView.findViewById(R.id.btn_history_header_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Hides the personal, history and praise sections of the shared list header, leaving only
        // the title set below.
        listView.updatePersonalTopLayout(View.GONE);
        listView.updateDiscoverHistoryLayout(View.GONE);
        listView.updateDiscoverPraiseLayout(View.GONE);
        listView.updateDiscoverTopListTitle(R.string.view_my_history);
        // Pull-down and scroll-to-bottom gestures now arrive at onRefresh and onLoadMore.
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        adapter.setFocusAble(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still receives onResume; the entry animation is skipped then and
        // played by onHiddenChanged once the fragment is shown.
        if (isHidden()) {
            return;
        }
        showDiscoverFragmentAnimation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showDiscoverFragmentAnimation();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onRefresh() {
        // A reload starts only when the list reports its normal state; otherwise the gesture is
        // dropped.
        if (listView.isNormalState()) {
            requestData(TYPE_LOAD_DATA_PULL, null);
        }
    }

    @Override
    public void onLoadMore() {
        if (listView.isNormalState()) {
            requestData(TYPE_LOAD_DATA_MORE, null);
        }
    }

    // loadType: TYPE_LOAD_DATA_PULL = refresh, TYPE_LOAD_DATA_MORE = load more
    private void requestData(final int loadType, final String requestUrl) {
        final Application application = getActivity().getApplication();
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // A pull restarts the item count, while load-more keeps adding to it.
                if (loadType == TYPE_LOAD_DATA_PULL) {
                    itemCount = 0;
                }
                // Uses the application captured on the UI thread, so a detached fragment does not
                // matter here.
                List<HSScanDetail> list = HSDataSource.getInstance(application).doGetHisotryData();
                // Example: the first load after resetState returns 3 records, so itemCount and
                // loadedTotal become 3 and SUCCESS is posted. A later load-more that returns an
                // empty list finds loadedTotal at 3 and posts NULL. An empty first load finds 0
                // and posts FAILD.
                if (list != null) {
                    if (list.size() > 0) {
                        itemCount += list.size();
                        loadedTotal += list.size();

                        // arg1 tells the handler which indicator to stop. arg2 is 0, which the
                        // handler passes to addItemLast as offsetFromTop.
                        Message msg = uiHandler.obtainMessage(MSG_RANDOM_LOAD_SUCCESS, loadType, 0, list);
                        uiHandler.sendMessage(msg);
                    } else {
                        if (loadedTotal == 0) {
                            Message msg = uiHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadType, 0);
                            uiHandler.sendMessage(msg);
                        } else {
                            Message msg = uiHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadType, 0);
                            uiHandler.sendMessage(msg);
                        }

                    }
                } else {
                    if (loadedTotal == 0) {
                        Message msg = uiHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadType, 0);
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = uiHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadType, 0);
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Reads every row of DBHelper.CONTENT_URI, with no projection, selection or sort order, into
     * HSScanDetail objects in cursor order. Columns are looked up by name for each row, and an
     * empty table gives an empty list.
     */
    public List<HSScanDetail> doGetHisotryData(int nStart, int nLength) {
        List<HSScanDetail> list = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(DBHelper.CONTENT_URI, null, null, null, null);

        while (cursor.moveToNext()) {
            String md5 = cursor.getString(cursor.getColumnIndex("md5"));
            String similarMd5 = cursor.getString(cursor.getColumnIndex("similarMd5"));
            int isAr = cursor.getInt(cursor.getColumnIndex("isAr"));
            int width = cursor.getInt(cursor.getColumnIndex("width"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            String templateZipSrc = cursor.getString(cursor.getColumnIndex("templateZipSrc"));
            int gotoType = cursor.getInt(cursor.getColumnIndex("gotoType"));
            String gotoUrl = cursor.getString(cursor.getColumnIndex("gotoUrl"));
            String gotoField = cursor.getString(cursor.getColumnIndex("gotoField"));
            String gotoValue = cursor.getString(cursor.getColumnIndex("gotoValue"));
            String topicName = cursor.getString(cursor.getColumnIndex("topicName"));
            String topicID = cursor.getString(cursor.getColumnIndex("topicID"));
            int collectionCount = cursor.getInt(cursor.getColumnIndex("collectionCount"));
            // Only a stored value of 1 maps to true; 0 or any other value gives false.
            boolean isPraise = cursor.getInt(cursor.getColumnIndex("isPraise")) == 1 ? true : false;
            String userId = cursor.getString(cursor.getColumnIndex("userId"));
            String userHeadUrl = cursor.getString(cursor.getColumnIndex("userHeadUrl"));
            String resourceTagTitle = cursor.getString(cursor.getColumnIndex("resourceTagTitle"));

            HSScanDetail scanDetail = new HSScanDetail(md5, similarMd5, isAr, width, height, templateZipSrc, gotoType, gotoUrl, gotoField, gotoValue,
                    topicName, topicID, collectionCount, isPraise, userId, userHeadUrl, resourceTagTitle);
            list.add(scanDetail);
        }
        cursor.close();
        return list;
    }

    // MSG_RANDOM_LOAD_SUCCESS = data loaded, MSG_RANDOM_LOAD_FAILD = no history at all,
    // MSG_RANDOM_LOAD_NULL = no more data
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RANDOM_LOAD_SUCCESS:
                    // The tip is hidden here too, so an empty-history message shown earlier
                    // disappears once data arrives.
                    tipView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.showHeaderView();
                    listView.showFooterView();

                    List<HSScanDetail> list = (List<HSScanDetail>) msg.obj;
                    int offsetFromTop = msg.arg2;
                    if (msg.arg1 == TYPE_LOAD_DATA_PULL) {
                        boolean result = adapter.addItemTop(list);
                        if (result) {
                            adapter.notifyDataSetChanged();
                        }
                        listView.stopRefresh();
                    } else if (msg.arg1 == TYPE_LOAD_DATA_MORE) {
                        // The footer indicator is stopped before adding, so it ends even when
                        // addItemLast adds nothing; in that case the footer is also hidden.
                        listView.stopLoadMore();
                        boolean isAdded = adapter.addItemLast(list, offsetFromTop);
                        if (isAdded) {
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.hideFooterView();
                        }
                    }
                    // Resyncs the count with what the adapter actually holds, replacing the value
                    // the worker computed.
                    itemCount = adapter.getListSize();
                    break;
                // Hides both the list and the loading view and shows the empty-history text in
                // their place.
                case MSG_RANDOM_LOAD_FAILD:
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    tipView.setText(R.string.view_random_empty_history);
                    tipView.setVisibility(View.VISIBLE);
                    break;
                case MSG_RANDOM_LOAD_NULL:
                    // Only the indicator of the active gesture is stopped, and the existing items
                    // stay. After a load-more, the footer is hidden as well.
                    if (msg.arg1 == TYPE_LOAD_DATA_PULL) {
                        listView.stopRefresh();
                    } else if (msg.arg1 == TYPE_LOAD_DATA_MORE) {
                        listView.stopLoadMore();
                        listView.hideFooterView();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onListMove(float positionY) {

    }

    /**
     * Must run on the main thread because it touches views. Zeroing loadedTotal makes the next
     * empty result show the empty-history tip again.
     */
    private void resetState() {
        itemCount = 0;
        loadedTotal = 0;
        listView.setVisibility(View.GONE);
        listView.scrollTo(0, 0);
        loadingView.setVisibility(View.VISIBLE);
        adapter.clearData();
    }

    private void reloadData() {
        resetState();
        // The initial fetch uses TYPE_LOAD_DATA_MORE, so its results are appended through
        // addItemLast to the cleared adapter rather than going through the pull branch.
        requestData(TYPE_LOAD_DATA_MORE, null);
    }

    @Override
    public String getFragmentTagName() {
        return "tag_historyfragment";
    }
}
