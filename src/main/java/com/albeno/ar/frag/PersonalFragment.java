/*
 * Shows one author's personal page: a header with the author's info and logo, a paged list of that
 * author's items, and a round icon that grows and slides as the list scrolls. Loads run on
 * ISARThreadPool under loadLock, call HomeActivity.getEditorInfoList, update the paging counters
 * and post messages to messageHandler, which alone touches the views. When the activity is created
 * the author id is read from HomeActivity, the list is reset, and loadEditorInfoAll runs a cached
 * pass and then a live pass. Later refresh and load-more requests go through loadEditorInfo with
 * isCache false. The host can hide the embedded web view or ask it to step back through the public
 * web-view methods.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.adapter.PersonalRandomAdapter;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.EyegicTouchActionUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.widget.CXListView;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.model.ISARPersonalInfo;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.yixun.R;

import java.util.List;

/**
 * @ClassName: PersonalFragment
 * @Description: 编者个人页面，显示编者信息及其列表
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Root layout, handed to initDiscoverFragmentAnimation once initViews has found it.
     */
    private RelativeLayout homeLayout;

    /**
     * Layout params of the moving icon container, read once in initViews and then changed in place
     * by every scroll callback and reapplied with setLayoutParams.
     */
    private RelativeLayout.LayoutParams authorIconParams;

	/**
	 * 列表控件
	 */
	private CXListView listView = null;

    /**
     * 底部列表适配器
     */
    private PersonalRandomAdapter adapter;

    /**
     * 加载动画
     */
    private EyegicLoadImageView loadImageView;

    /**
     * Floating icon that follows the scroll; gets the author logo when MSG_RANDOM_LOAD_PERSON
     * arrives.
     */
    private RoundImageView authorIconMove;

    /**
     * Fixed header icon; it is visible exactly when authorIconLayout is hidden, and the scroll
     * callback swaps the two.
     */
    private RoundImageView headerIcon;

    /**
     * Container whose size and margins the scroll callback animates.
     */
    private RelativeLayout authorIconLayout;

    private ImageButton returnButton;

    /**
     * Holds the embedded web view; closeWebView and isWebViewVisible read its visibility.
     */
    private RelativeLayout webViewLayout;

    /**
     * 当前加载偏移量
     */
    private int itemOffset = 0;

    /**
     * 已加载条目总数
     */
    private int itemCount = 0;

    /**
     * 单页最大加载条目数
     */
    private int pageSize = 10;

    /**
     * 查询条件之编者ID
     */
    private String authorId = "";

    /**
     * Every worker runnable holds this for its whole run, so two loads never change itemOffset,
     * itemCount or editorLogoBitmap at once.
     */
    private final Object loadLock = new Object();

    /**
     * Written by a worker before it posts MSG_RANDOM_LOAD_PERSON and read by the handler; set to
     * null when the author has no logo URL, in which case the icons keep their previous image.
     */
    private Bitmap editorLogoBitmap = null;

    /**
     * Smallest icon edge in pixels, the start value of the middle scroll band.
     */
    private int baseIconSize = DensityUtil.dip2px(40);

    /**
     * Edge used once the icon is pinned in the top band.
     */
    private int iconMaxSize = DensityUtil.dip2px(100);

    /**
     * Plain pixels, unlike its neighbours, which go through dip2px.
     */
    private int topMarginBase = 20;

    /**
     * Starting left margin of the moving icon.
     */
    private int leftMarginBase = DensityUtil.dip2px(35);

    /**
     * Top margin used when the icon is pinned.
     */
    private int fixedTopMargin = DensityUtil.dip2px(70);

    /**
     * Applied to half the scroll distance, so the icon grows by a quarter of y.
     */
    private float scaleFactor = 0.5f;

    /**
     * The left margin grows by 0.7 pixel for each pixel of y.
     */
    private float horizontalFactor = 0.7f;

    private TextView webTitleView;

    private WebViewController webViewController;

    /**
     * Passed to WebViewActivity.loadUrl by callGPS; its callback does nothing here.
     */
    OnWebTouchEventListener webTouchListener = new OnWebTouchEventListener(){
        @Override
        public void doWebTouchEvent(String phoneNum) {
        }
    };

    @Override
    public String getFragmentTagName() {
        return "tag_personalfragment";
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // The same non-fullscreen flag is set again in onResume, onHiddenChanged and closeWebView,
        // so the window leaves fullscreen whenever this page shows.
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		View view = inflater.inflate(R.layout.act_personal_page,null);
        ScreenUtils.setTranslucentStatus(getActivity(), view.findViewById(R.id.rl_personal_page_title));
		initViews(view);
        // Must follow initViews, because homeLayout is only assigned there.
        initDiscoverFragmentAnimation(this.homeLayout);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // With no activity, authorId stays the empty string; reloadForAuthor still runs, and the
        // worker only rejects a null id.
        if (null != getActivity()) {
            authorId = ((HomeActivity) getActivity()).getAuthorId();
        }
        // Clears any rows shown before and starts the two-pass load for this author.
        reloadForAuthor(authorId);
	}
	
	/**
	 * @Description: 各子布局控件之初始化
	 */
	private void initViews(View view){
		this.homeLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_home_personal);
        this.authorIconLayout = (RelativeLayout) view.findViewById(R.id.rl_personal_author_icon_move);
        this.listView = (CXListView) view.findViewById(R.id.xlv_discover_bottom_list);
        // The adapter is created here and attached to listView a few lines below.
        this.adapter = new PersonalRandomAdapter(getActivity(), MODE_RANDOM_LIST_PERSONAL);// 创建出自己的Adapter
        this.loadImageView = (EyegicLoadImageView) view.findViewById(R.id.pgb_discover_load);
        this.returnButton = (ImageButton) view.findViewById(R.id.btn_personal_header_return);
        this.webViewLayout = (RelativeLayout) view.findViewById(R.id.inc_frag_ar_web_view);
        this.webTitleView = (TextView) view.findViewById(R.id.tv_web_title);
        // Wraps the page's WebView; closeWebView and isWebViewCanGoBack act through it.
        this.webViewController = new WebViewController((WebView) view.findViewById(R.id.wv_personal_page));

        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Hides the parts of CXListView that this page does not use.
        listView.updateDiscoverHistoryLayout(View.GONE);
        listView.updateDiscoverPraiseLayout(View.GONE);
        listView.updateTopBottomTitleLayout(View.GONE);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh is switched off and load-more is on, so paging comes through onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        adapter.setFocusAble(true);
        adapter.notifyDataSetChanged();
        this.authorIconMove = (RoundImageView) view.findViewById(R.id.iv_personal_page_author_icon_move);
        this.headerIcon = (RoundImageView) view.findViewById(R.id.iv_personal_header_icon);

        // Must run after authorIconLayout is found; the scroll callback relies on this object
        // being non-null.
        this.authorIconParams = (RelativeLayout.LayoutParams) authorIconLayout.getLayoutParams();

        listView.setHideShowAuthorIconListener(authorIconListener);
	}

    /**
     * Chooses one of three bands from the scroll offset: near the top it shows the header icon,
     * past 75% of the top area it pins a large centred icon, and between the two it scales and
     * moves the icon in proportion to y.
     */
    private CXListView.IHideShowAuthorIcon authorIconListener = new CXListView.IHideShowAuthorIcon() {
        @SuppressLint("NewApi")
        @Override
        public boolean updateAuthorState(int scrollY) {
            // Adds the status-bar height, so even zero scroll gives y above zero.
            int y = scrollY + ScreenUtils.getStatusHeight(mContext);

            // Near the top the moving icon is put away and the header icon is shown again; the
            // swap runs only if the moving icon was visible.
            if (y <= 50) {
                if (authorIconLayout.getVisibility() == View.VISIBLE) {
                    headerIcon.setVisibility(View.VISIBLE);
                    authorIconLayout.setVisibility(View.GONE);
                }
                return false;
            } else if ((y) >= listView.getPersonalTopListHeight() * 75 / 100){
                authorIconParams.topMargin = fixedTopMargin;
                authorIconParams.width = iconMaxSize;
                authorIconParams.height = iconMaxSize;
                authorIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                authorIconLayout.setLayoutParams(authorIconParams);
                return false;
            } else {
                headerIcon.setVisibility(View.GONE);
                authorIconLayout.setVisibility(View.VISIBLE);

                // 图标大小和位置随滚动距离线性变化
                int iconWH = baseIconSize + (int)(y/2 * scaleFactor);

                int topMargin = topMarginBase + y/2;
                int leftMargin = leftMarginBase + (int)(y * horizontalFactor);

                authorIconParams.width = iconWH;
                authorIconParams.height = iconWH;
                authorIconParams.topMargin = topMargin;
                authorIconParams.leftMargin = leftMargin;
                // Drops the centring added in the pinned band, so leftMargin positions the icon
                // again; removeRule needs API 17, which is why lint's NewApi check is suppressed
                // on this method.
                authorIconParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);

                authorIconLayout.setLayoutParams(authorIconParams);

                // True is returned only in this middle band, where the icon was moved.
                return true;
            }
        }

        @Override
        public boolean callPhone(String phone) {
        	// The phone action is skipped when the fragment is detached, but true is still
        	// returned.
        	if(null != getActivity()) {
                EyegicTouchActionUtil.touchPhoneEvent(getActivity(), phone);
        	}
            return true;
        }

        @Override
        public boolean callGPS(String address, double x, double y) {
            // The address is appended to the map search URL as it is, and the page opens in
            // WebViewActivity with a loading title.
            String url = "http://m.amap.com/search/mapview/keywords=" + address;
            WebViewActivity.loadUrl(getActivity(), url, getResources().getString(R.string.ar_title_loading),
                    webTouchListener);
            return true;
        }
    };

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
	public void onClick(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
        // A hidden fragment skips the animation and flag here; onHiddenChanged does both when it
        // is shown again.
        if(isHidden()) return;
        showDiscoverFragmentAnimation();
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Repeats the onResume work each time the fragment is shown again.
        if(!hidden) {
            showDiscoverFragmentAnimation();
            this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * List下拉刷新
     */
    @Override
    public void onRefresh() {
        // Starts a load only when listView reports its normal state. A pull reloads from offset
        // zero.
        if (listView.isNormalState()) {
            loadEditorInfo(TYPE_LOAD_DATA_PULL, authorId, false);
        }
    }
    
    /**
     * List上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Appends the next page from the current itemOffset.
        if (listView.isNormalState()) {
            loadEditorInfo(TYPE_LOAD_DATA_MORE, authorId, false);
        }
    }

    /**
	 * @Description: 重置ListView
	 */
	private void resetListState(){
		// 重置itemOffset、itemCount
		this.itemOffset = 0;
		// Zeroing itemCount makes an empty first answer post MSG_RANDOM_LOAD_FAILD rather than
		// MSG_RANDOM_LOAD_NULL.
		this.itemCount = 0;
		
		// The list stays hidden and the spinner stays visible until a MSG_RANDOM_LOAD_SUCCESS or
		// MSG_RANDOM_LOAD_FAILD message changes them.
		listView.setVisibility(View.GONE);
		listView.scrollTo(0, 0);
		
		loadImageView.setVisibility(View.VISIBLE);
		
		adapter.clearData();
	}
	
	/**
	 * Runs on the thread that created the fragment. All view updates from the worker runnables go
	 * through here. arg1 carries the load style (TYPE_LOAD_DATA_PULL for refresh,
	 * TYPE_LOAD_DATA_MORE for load more), and arg2 tells which pass produced the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No rows came back: only the matching spinner is stopped, and for load-more the
			// footer is hidden as well.
			case MSG_RANDOM_LOAD_NULL:{// 加载页面数据，页面为空，并且没有后续数据
				if(msg.arg1 == TYPE_LOAD_DATA_PULL){// 为刷新时加载
					listView.stopRefresh();
				}else if(msg.arg1 == TYPE_LOAD_DATA_MORE){// 为加载更多时加载
					listView.stopLoadMore();
					listView.hideFooterView();
				}
				break;
			}
			// Rows came back: the spinner is replaced by the list, and the rows are added at the
			// top for a refresh or at the end for load-more.
			case MSG_RANDOM_LOAD_SUCCESS:{// 加载页面数据，页面不为空，可能存在后续数据
				loadImageView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.showHeaderView();
				listView.showFooterView();

				List cardList = (List) msg.obj;
				// arg2 names the pass: 0 is the live pass of loadEditorInfo, 1 its cached pass, 2
				// the live pass of loadEditorInfoAll and 3 its cached pass.
				int loadStyle = msg.arg2;
				
				if(msg.arg1 == TYPE_LOAD_DATA_PULL) { // 为刷新时加载
					// The list is redrawn only when addItemTop reports a change.
					if (adapter.addItemTop(cardList)) {
						adapter.notifyDataSetChanged();
					}
					listView.stopRefresh();
				}else if(msg.arg1 == TYPE_LOAD_DATA_MORE){// 为加载更多时加载
					listView.stopLoadMore();
					// When addItemLast reports no change, the footer is hidden instead of
					// redrawing the list.
					if (adapter.addItemLast(cardList, loadStyle)) {
						adapter.notifyDataSetChanged();
					} else {
						listView.hideFooterView();
					}
				}
				
				// After a live pass the offset is reset to the number of rows the adapter really
				// holds, overriding the worker's own increment; cached passes leave it alone.
				if(loadStyle == 0 || 2 == loadStyle ) {
					itemOffset = adapter.getListSize();
				}
				
				break;
			}
			// Nothing to show at all: both the spinner and the list are hidden.
			case MSG_RANDOM_LOAD_FAILD:{// 无数据
				loadImageView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				break;
			}
			case MSG_RANDOM_LOAD_PERSON: {
				ISARPersonalInfo editorInfo = (ISARPersonalInfo) msg.obj;
				listView.updatePersonalTopInfo(editorInfo);
				// The bitmap comes from the field the worker set before posting, not from the
				// message.
				if (null != editorLogoBitmap) {
					authorIconMove.setImageBitmap(editorLogoBitmap);
					headerIcon.setImageBitmap(editorLogoBitmap);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * 根据编者ID查询编者下所有的条目
	 * 
	 * @param authorId
	 */
	private void reloadForAuthor(String authorId) {
		// The reset comes first, so the load starts from offset zero with an empty adapter.
		// TYPE_LOAD_DATA_MORE makes the rows arrive through addItemLast.
		resetListState();
        // 重新加载
        loadEditorInfoAll(TYPE_LOAD_DATA_MORE, authorId);
	}
	
	/**
	 * 根据编者ID查询编者下条目信息
	 * 
	 * @param loadStyle 请求分页的样式（初始化或者刷新）
	 * @param authorId 编者ID
     * @param isCache 是否是从缓存中取
	 */
	private void loadEditorInfo(final int loadStyle, final String authorId, final boolean isCache) {
		// Read on the calling thread and captured for the worker, which calls getEditorInfoList on
		// it.
		final HomeActivity activity = (HomeActivity) getActivity();
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (loadLock) {
				if (loadStyle == TYPE_LOAD_DATA_PULL) {// 下拉刷新
					// A pull always asks again from the first page.
					itemOffset = 0;
				}
                // Only null is rejected; an empty id is still queried.
                if(null == authorId) {
                    messageHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadStyle, 0).sendToTarget();
                    return;
                }

                // The cached branch posts with arg2 1 and leaves itemOffset and itemCount
                // unchanged, so a later live load asks for the same page.
                if(isCache) {
                    // 查询编者信息及列表
                    List<Object> objectList = activity.getEditorInfoList(itemOffset, pageSize, authorId, mLocale.getLanguage(), true);
                    ISARPersonalInfo editorInfo = null;
                    List cardList = null;
                    if (null != objectList) {
                        // getEditorInfoList returns the author info at index 0 and the page of
                        // items at index 1.
                        editorInfo = (ISARPersonalInfo) objectList.get(0);
                        cardList = (List) objectList.get(1);
                    }
                    if (null != editorInfo) {
                        String logoUrl = editorInfo.getmEditorLogo();
                        // The logo is decoded on this worker thread, before the info message is
                        // posted. That way the handler for MSG_RANDOM_LOAD_PERSON finds
                        // editorLogoBitmap already set.
                        if (!"".equals(logoUrl) && null != logoUrl) {
                            editorLogoBitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(editorInfo.getmEditorLogo());
                        } else {
                            editorLogoBitmap = null;
                        }
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_PERSON, loadStyle, 0, editorInfo).sendToTarget();
                    }

                    if (null != cardList) {
                        if (cardList.size() > 0) {
                            messageHandler.obtainMessage(MSG_RANDOM_LOAD_SUCCESS, loadStyle, 1, cardList).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 1).sendToTarget();
                        }
                    } else {
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 1).sendToTarget();
                    }
                } else {
                    // 查询编者信息及列表
                    List<Object> objectList = activity.getEditorInfoList(itemOffset, pageSize, authorId, mLocale.getLanguage(), false);
                    ISARPersonalInfo editorInfo = null;
                    List cardList = null;
                    if (null != objectList) {
                        editorInfo = (ISARPersonalInfo) objectList.get(0);
                        cardList = (List) objectList.get(1);
                    }
                    if (null != editorInfo) {
                        String logoUrl = editorInfo.getmEditorLogo();
                        if (!"".equals(logoUrl) && null != logoUrl) {
                            editorLogoBitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(editorInfo.getmEditorLogo());
                        } else {
                            editorLogoBitmap = null;
                        }
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_PERSON, loadStyle, 0, editorInfo).sendToTarget();
                    }

                    if (null != cardList) {
                        if (cardList.size() > 0) {
                            // Both counters move by the page size before the message goes out; for
                            // example, ten rows at offset 0 give offset 10 and count 10.
                            itemOffset = itemOffset + cardList.size();
                            itemCount = itemCount + cardList.size();
                            messageHandler.obtainMessage(MSG_RANDOM_LOAD_SUCCESS, loadStyle, 0, cardList).sendToTarget();
                        } else {
                            // An empty page before anything has been loaded means the author has
                            // no items, so the whole list is hidden.
                            if (itemCount == 0) {
                                messageHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadStyle, 0).sendToTarget();
                            } else {
                                messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 0).sendToTarget();
                            }
                        }
                    } else {
                        if (itemCount == 0) {
                            messageHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadStyle, 0).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 0).sendToTarget();
                        }
                    }
                }
				}
			}
		});
	}
	
	/**
	 * 根据编者ID查询编者下所有条目信息
	 * 
	 * @param loadStyle 请求分页的样式（初始化或者刷新）
	 * @param authorId 编者ID
	 */
	private void loadEditorInfoAll(final int loadStyle, final String authorId) {
		// Runs a cached pass (arg2 3) and then a live pass (arg2 2) in one locked run. The cached
		// pass does not move itemOffset, so both passes ask for the same page: for example, at
		// offset 0 with pageSize 10, cached rows show first, then live rows are appended, and the
		// handler resets itemOffset to the adapter size.
		final HomeActivity activity = (HomeActivity) getActivity();
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (loadLock) {
				if (loadStyle == TYPE_LOAD_DATA_PULL) {// 下拉刷新
					itemOffset = 0;
				}
				// A null author id only posts the empty state.
				if (null == authorId) {
					messageHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadStyle, 0).sendToTarget();
					return;
				}
				// 查询编者信息及列表
				List<Object> objectList = activity.getEditorInfoList(itemOffset, pageSize, authorId, mLocale.getLanguage(), true);
				ISARPersonalInfo editorInfo = null;
				List cardList = null;
				if (null != objectList) {
					editorInfo = (ISARPersonalInfo) objectList.get(0);
					cardList = (List) objectList.get(1);
				}
				if (null != editorInfo) {
					String logoUrl = editorInfo.getmEditorLogo();
					if (!"".equals(logoUrl) && null != logoUrl) {
						editorLogoBitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(editorInfo.getmEditorLogo());
					} else {
						editorLogoBitmap = null;
					}
					messageHandler.obtainMessage(MSG_RANDOM_LOAD_PERSON, loadStyle, 0, editorInfo).sendToTarget();
				}

				if (null != cardList) {
					if (cardList.size() > 0) {
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_SUCCESS, loadStyle, 3, cardList).sendToTarget();
					} else {
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 3).sendToTarget();
					}
				} else {
					messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 3).sendToTarget();
				}

                // 结果为空时沿用上一次查询的信息和列表
                objectList = activity.getEditorInfoList(itemOffset, pageSize, authorId, mLocale.getLanguage(), false);
                if (null != objectList) {
                    // When the live query returns null, editorInfo and cardList keep the cached
                    // values, so those cards are counted and posted again with arg2 2.
                    editorInfo = (ISARPersonalInfo) objectList.get(0);
                    cardList = (List) objectList.get(1);
                }
                if (null != editorInfo) {
                    String logoUrl = editorInfo.getmEditorLogo();
                    if (!"".equals(logoUrl) && null != logoUrl) {
                        editorLogoBitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(editorInfo.getmEditorLogo());
                    } else {
                        editorLogoBitmap = null;
                    }
                    messageHandler.obtainMessage(MSG_RANDOM_LOAD_PERSON, loadStyle, 0, editorInfo).sendToTarget();
                }

                if (null != cardList) {
                    if (cardList.size() > 0) {
                        itemOffset = itemOffset + cardList.size();
                        itemCount = itemCount + cardList.size();
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_SUCCESS, loadStyle, 2, cardList).sendToTarget();
                    } else {
                        // When nothing has been loaded yet the whole list is hidden
                        // (MSG_RANDOM_LOAD_FAILD). Otherwise only the paging spinner is stopped
                        // (MSG_RANDOM_LOAD_NULL), and the rows already shown stay.
                        if (itemCount == 0) {
                            messageHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadStyle, 2).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 2).sendToTarget();
                        }
                    }
                } else {
                    if (itemCount == 0) {
                        // Uses arg2 0 rather than 2, but the handler reads arg2 only for
                        // MSG_RANDOM_LOAD_SUCCESS.
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_FAILD, loadStyle, 0).sendToTarget();
                    } else {
                        messageHandler.obtainMessage(MSG_RANDOM_LOAD_NULL, loadStyle, 0).sendToTarget();
                    }
                }
				}
			}
		});
	}

    @Override
    public void onListMove(float offset) {

    }

    public void closeWebView() {
        // Adds the flag instead of replacing the window flags as the other calls do; the flag is
        // added even when there is no web layout.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (null != webViewLayout) {
            // The history is cleared before hiding, so the next page shown has no back steps left
            // over from this one.
            webViewController.clearHistory();
            webViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A missing layout counts as not visible.
     */
    public boolean isWebViewVisible() {
        if (null == webViewLayout) {
            return false;
        }
        if (webViewLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    public boolean isWebViewCanGoBack() {
        // The answer is whatever webGoBack on the controller returns.
        return webViewController.webGoBack();
    }
}
