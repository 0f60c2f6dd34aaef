/*
 * Shows a theme's comments in two switchable lists, country-wide and same-city, and lets the user
 * post a comment, share the theme or open a chat with a commenter. Comment pages are fetched on a
 * worker thread through the app's API and handed to the main-thread handler, which parses the JSON
 * and prepends newer pages or appends older ones to the list for that tab. The same-city tab and
 * comment posting both need a location. When none is known, they store their action in
 * locationCallback and start a one-shot location request, and the listener runs that action
 * whether or not the fix succeeds. currentTab decides which list reacts to item clicks, to
 * load-more requests and to the refresh after a successful post.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.MapView;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.adapter.ThemeCommentAdapter;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.util.UserCommentUtil;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.ar.widget.TouchXListView;
import com.albeno.ar.widget.waterfall.PLA_AdapterView;
import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.ISARUserLog;
import com.albeno.yixun.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题评论界面
 *
 */
public class ThemeCommentActivity extends BaseActivity implements View.OnClickListener, TouchXListView.OnScorllTouchEvent, PLA_AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * log
     */
    private static final String LOG_TAG = ThemeCommentActivity.class.getName();

    /**
     * 同城评论界面的选中状态
     */
    public static final int CHECKVIEW_TAG_CITY = 1;

    /**
     * 全国评论界面的选中状态
     */
    public static final int CHECKVIEW_TAG_COUNTRY = 0;

    /**
     * 资源文件MD5
     */
    public static final String RESOURCE_MD5 = "resource_md5";

    /**
     * 资源文件ID
     */
    public static final String RESOURCE_ID = "resource_id";

    /**
     * 主题图标
     */
    public static final String COMMENT_THEME_ICON = "theme_icon";

    /**
     * 主题名称
     */
    public static final String COMMENT_THEME_NAME = "theme_name";

    /**
     * 分享的URL地址
     */
    public static final String COMMENT_SHARE_URL = "theme_share";

    /**
     * 要分享的标题
     */
    public static final String COMMENT_SHARE_TITLE = "theme_title";

    /**
     * 主题图标
     */
    private RoundImageView headIcon;

    /**
     * 主题名称
     */
    private TextView titleText;

    /**
     * 观看人数
     */
    private TextView noteText;

    /**
     * 返回按钮
     */
    private ImageButton backButton;

    /**
     * 切换界面按钮
     */
    private ImageButton switchButton;

    /**
     * 同城和全国的Tab
     */
    private LinearLayout tabLayout;

    /**
     * 同城Tab
     */
    private CheckedTextView cityTab;

    /**
     * 全国Tab
     */
    private CheckedTextView countryTab;

    /**
     * 围观按钮，弹出评论对话框
     */
    private RelativeLayout followLayout;

    /**
     * 分享按钮
     */
    private RelativeLayout shareLayout;

    /**
     * 地图视图
     */
    private MapView mapView;

    /**
     * 全国评论的ListView
     */
    private TouchXListView countryList;

    /**
     * 同城评论的ListView
     */
    private TouchXListView cityList;

    /**
     * 全国评论的数据适配器
     */
    private ThemeCommentAdapter countryAdapter;

    /**
     * 同城评论的数据适配器
     */
    private ThemeCommentAdapter cityAdapter;

    /**
     * 全国评论数据
     */
    private List<CommentInfo> countryComments;

    /**
     * 同城评论数据
     */
    private List<CommentInfo> cityComments;

    /**
     * 资源文件的MD5串
     */
    private String resourceMd5;

    /**
     * 资源文件ID
     */
    private String resourceId;

    /**
     * 主题名称
     */
    private String themeName;

    /**
     * 主题图标
     */
    private String themeIcon;

    /**
     * 分享的URL地址
     */
    private String themeShare;

    /**
     * 要分享的主题的名称
     */
    private String themeTitle;

    /**
     * 当前选中的Tab
     */
    private int currentTab;

    /**
     * 评论的起始ID
     */
    private String sinceId;

    /**
     * 评论的最大ID
     */
    private String maxId;

    /**
     * 弹出评论对话框
     */
    private Dialog inputDialog;

    /**
     * 评论内容
     */
    private EditText commentInput;

    /**
     * 评论发送按钮
     */
    private TextView sendText;

    /**
     * 评论对话框的空白部分
     */
    private View emptyView;

    /**
     * 定位客户端
     */
    private AMapLocationClient locationClient;

    /**
     * 定位选项
     */
    private AMapLocationClientOption locationOption;

    /**
     * 定位监听器
     */
    private AMapLocationListener locationListener;

    /**
     * 位置信息
     */
    private AMapLocation location;

    /**
     * 位置更新回调
     */
    private OnLocationReady locationCallback;

    /**
     * UI更新的Handler
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        // Runs on the main thread. Message codes: what=1 is the newest page from refreshComments,
        // what=2 is an older page from loadMoreComments, what=3 is the viewer count. For 1 and 2,
        // arg1 0 selects the country list and 1 the city list. Empty or unparsable JSON changes
        // no list; for an older page it only ends the loading.
        @Override
        public void handleMessage(Message msg) {
            // Message codes: what=1 is the newest page from refreshComments, what=2 is an older
            // page from loadMoreComments, and what=3 is the viewer count. For codes 1 and 2, arg1
            // of 0 selects the country list and 1 selects the city list.
            switch(msg.what){
                case 1: // 处理初始化评论数据的载入
                    boolean isCountry = msg.arg1 == 0;
                    String jsonString1 = (String)msg.obj;
                    // An empty response or unparsable JSON leaves the list untouched. In that case
                    // the load-more footer state is not changed either.
                    if(TextUtils.isEmpty(jsonString1)){
                        return;
                    }
                    List<CommentInfo> data1 = parseComments(jsonString1);
                    if(data1 == null){
                        return;
                    }
                    if(isCountry){
                        // Newer comments go to the front, so index 0 stays the newest item. The
                        // next refreshComments call reads its sinceId from that item.
                        countryComments.addAll(0, data1);
                        countryAdapter.setmCommentList(countryComments);
                        // The check uses the total list size, not the page size. For example, a
                        // first load of 7 comments turns pull-to-load off, while a list of 12
                        // keeps it on.
                        if(countryComments.size() < 10){
                            countryList.setPullLoadEnable(false);
                        }
                    }else{
                        cityComments.addAll(0, data1);
                        cityAdapter.setmCommentList(cityComments);
                        if(cityComments.size() < 10){
                            cityList.setPullLoadEnable(false);
                        }
                    }
                    break;
                case 2: // 处理点击后历史评论数据的载入
                    String jsonString2 = (String)msg.obj;
                    // Every early exit still calls stopLoadMore on the requesting list so its
                    // footer does not stay in the loading state.
                    if(TextUtils.isEmpty(jsonString2)){
                        (msg.arg1 == 0 ? countryList : cityList).stopLoadMore();
                        return;
                    }
                    List<CommentInfo> data2 = parseComments(jsonString2);
                    if(data2 == null){
                        (msg.arg1 == 0 ? countryList : cityList).stopLoadMore();
                        return;
                    }
                    
                    boolean isCountry2 = msg.arg1 == 0;
                    // An empty page means there is nothing older left, so loading stops and
                    // pull-to-load is switched off for that list.
                    if(data2.size() == 0){ // 数据没有，则不需要再进行加载了
                        if(isCountry2){
                            countryList.stopLoadMore();
                            countryList.setPullLoadEnable(false);
                        }else{
                            cityList.stopLoadMore();
                            cityList.setPullLoadEnable(false);
                        }
                        return;
                    }
                    if(isCountry2){
                        // Older comments are appended, which keeps the last item as the oldest.
                        // loadMoreComments uses that item as its maxId.
                        countryComments.addAll(data2);
                        countryAdapter.setmCommentList(countryComments);
                        countryList.stopLoadMore();
                        // A page shorter than 10 is taken as the last one. For example, an 8-item
                        // page appends its items and then disables pull-to-load.
                        if(data2.size() < 10){
                            countryList.setPullLoadEnable(false);
                        }
                    }else{
                        cityComments.addAll(data2);
                        cityAdapter.setmCommentList(cityComments);
                        cityList.stopLoadMore();
                        if(data2.size() < 10){
                            cityList.setPullLoadEnable(false);
                        }
                    }
                    break;
                case 3: // 处理观看人数
                    // Both refreshComments and loadMoreComments post the count boxed as an
                    // Integer, and it is turned into text here.
                    String lookerCount = "" + (Integer)msg.obj;
                    // The highlighted span starts at the index of '%' in the unformatted string
                    // and runs for the count's length. For example, a count of 128 colors 3
                    // characters starting at that index.
                    TextViewUtil.setPartTextColor(noteText, getString(R.string.comment_look_num, lookerCount),
                            getString(R.string.comment_look_num).indexOf("%"),
                            getString(R.string.comment_look_num).indexOf("%") + lookerCount.length(),
                            getResources().getColor(R.color.color_text_saffron_yellow));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before anything calls findViewById. The steps below run in a
        // fixed order: initViews fills the view fields that initLists wires up, and initLocation
        // creates the client that the tab and send clicks later start.
        setContentView(R.layout.act_comment_map);
        ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));
        // 页面信息读取
        resourceMd5 = getIntent().getStringExtra(RESOURCE_MD5);
        resourceId = getIntent().getStringExtra(RESOURCE_ID);
        themeIcon = getIntent().getStringExtra(COMMENT_THEME_ICON);
        themeName = getIntent().getStringExtra(COMMENT_THEME_NAME);
        themeShare = getIntent().getStringExtra(COMMENT_SHARE_URL);
        themeTitle = getIntent().getStringExtra(COMMENT_SHARE_TITLE);
        initViews();
        initLists();
        initLocation();
        // Only the country list is loaded at startup, to match the tab that initLists selects by
        // default. The city list loads when its tab is clicked.
        refreshComments(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ISARUserLog.INSTANCE.saveAction("10,0,14,0");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ISARUserLog.INSTANCE.saveAction("10,0,14,1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is created in onCreate, so by this point it is never null.
        locationClient.onDestroy();
    }

    /**
     * 初始化各个控件的数据
     */
    private void initViews(){
        countryList = (TouchXListView)findViewById(R.id.lv_comment_country_content);
        cityList = (TouchXListView)findViewById(R.id.lv_comment_city_content);
        mapView = (MapView)findViewById(R.id.comment_mapview);
        backButton = (ImageButton)findViewById(R.id.ib_common_title_back);
        switchButton = (ImageButton)findViewById(R.id.iv_comment_switch);
        // The switch button is made visible here. Clicking it only closes the screen.
        switchButton.setVisibility(View.VISIBLE);
        titleText = (TextView)findViewById(R.id.tv_common_title_name);
        noteText = (TextView)findViewById(R.id.tv_common_title_note);
        tabLayout = (LinearLayout)findViewById(R.id.ll_select_tongcheng_or_quanguo);
        headIcon = (RoundImageView)findViewById(R.id.iv_common_title_head_icon);
        followLayout = (RelativeLayout)findViewById(R.id.rl_comment_map_bottom_weiguan);
        shareLayout = (RelativeLayout)findViewById(R.id.rl_comment_map_bottom_share);
        cityTab = (CheckedTextView)findViewById(R.id.tv_comment_oval_left_tongcheng);
        countryTab = (CheckedTextView)findViewById(R.id.tv_comment_oval_left_quanguo);
        // The map view stays hidden, and only the tab bar and the lists are shown.
        mapView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化定位客户端
     */
    private void initLocation(){
        locationClient = new AMapLocationClient(getApp());
        locationOption = new AMapLocationClientOption();
        // With one-shot mode, each startLocation call yields a single listener callback. The
        // listener stops the client in both branches anyway.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        // 定位监听器
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null result returns without running locationCallback, so the pending action
                // does not run.
                if(amapLocation == null){
                    return;
                }
                // Without a fix location stays null and the pending action still runs: the comment
                // and the city list use the saved (or default) place.
                if(amapLocation.getErrorCode() == 0){ // 定位成功
                    locationClient.stopLocation();
                    location = amapLocation;
                    // 存储位置信息
                    getApp().getSp().edit()
                        .putString("user_comment_country", amapLocation.getCountry())
                        .putString("user_comment_province", amapLocation.getProvince().replace("省", ""))
                        .putString("user_comment_city", amapLocation.getCity().replace("市", ""))
                        .putString("user_comment_lat", amapLocation.getLatitude() + "")
                        .putString("user_comment_lon", amapLocation.getLongitude() + "")
                        .commit();
                    // Runs whichever action onClick stored last, either refreshing the city list
                    // or posting a comment. Only one action can be pending at a time.
                    locationCallback.onLocationReady();
                }else{
                    locationClient.stopLocation();
                    locationCallback.onLocationReady();
                }
            }
        };
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 初始化评论列表
     */
    private void initLists(){
        countryComments = new ArrayList<CommentInfo>();
        countryAdapter = new ThemeCommentAdapter(this, countryComments);
        countryList.setAdapter(countryAdapter);
        countryList.setOnItemClickListener(this);
        countryList.setXListViewListener(this);
        // Pull-to-refresh is disabled, so onRefresh is never needed. New comments arrive only
        // through tab clicks and the refresh after a post.
        countryList.setPullRefreshEnable(false);
        countryList.setPullLoadEnable(true);
        countryList.setOnTouchScrollListener(this);

        cityComments = new ArrayList<CommentInfo>();
        cityAdapter = new ThemeCommentAdapter(this, cityComments);
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(this);
        cityList.setXListViewListener(this);
        cityList.setPullRefreshEnable(false);
        cityList.setPullLoadEnable(true);
        cityList.setOnTouchScrollListener(this);

        // 设置按钮监听器
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        cityTab.setOnClickListener(this);
        countryTab.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // 设置主题栏目内容
        titleText.setText(themeName);
        // The icon URL is kept in the view's tag, and HeadIconLoadTask reads it from there in both
        // of its steps.
        headIcon.setTag(themeIcon);
        new HeadIconLoadTask().execute(headIcon);

        // 默认选择全国评论
        countryTab.setChecked(true);
        cityTab.setChecked(false);
        countryTab.setTextColor(Color.WHITE);
        cityTab.setTextColor(Color.BLACK);
        // currentTab must match the visible list. Item clicks and onLoadMore pick their list from
        // it.
        currentTab = CHECKVIEW_TAG_COUNTRY;
        countryList.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新评论数据，从服务器获取最新的数据
     * @param isCountry 是否为全国评论
     */
    private void refreshComments(final boolean isCountry){
        // sinceId is the id of the newest comment the tab already holds, or empty when the list is
        // empty. An empty sinceId means the request carries no since-id and fetches the latest
        // page.
        if(isCountry){
            if(countryComments.size() == 0){
                sinceId = "";
            }else{
                sinceId = countryComments.get(0).appCommentId;
            }
        }else{
            if(cityComments.size() == 0){
                sinceId = "";
            }else{
                sinceId = cityComments.get(0).appCommentId;
            }
        }
        // The field is set on the main thread before the task is queued, and the worker thread
        // reads it when building the query.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                CommentQueryInfo info = new CommentQueryInfo();
                info.setResourceId(resourceId);
                if(!TextUtils.isEmpty(sinceId)){
                    info.setSinceId(sinceId);
                }
                if(!isCountry){ // 如果是同城，设置所在城市
                    // The fix's city, or the saved one when locating failed.
                    info.setCity(location != null ? location.getCity().replace("市", "") : getApp().getSp().getString("user_comment_city", "北京"));
                }
                // This is a blocking network call, which is why the whole request runs in the
                // pool. Results reach the UI only through handler messages.
                CommentPackage commentPackage = getApp().getApi().getCommentPackage(info);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = isCountry ? 0 : 1;
                msg.obj = commentPackage.commentString;
                // Two messages are sent for every request: the comment page (what=1) and then the
                // viewer count (what=3).
                handler.sendMessage(msg);
                handler.obtainMessage(3, commentPackage.lookerCount).sendToTarget(); // 观看人数
            }
        });
    }

    /**
     * 拉取更多的评论
     * @param isCountry 是否为全国评论
     */
    private void loadMoreComments(final boolean isCountry){
        // maxId is the id of the oldest comment held, so the server returns comments before it. An
        // empty list sends no maxId.
        if(isCountry){
            if(countryComments.size() == 0){
                maxId = "";
            }else{
                maxId = countryComments.get(countryComments.size() - 1).appCommentId;
            }
        }else{
            if(cityComments.size() == 0){
                maxId = "";
            }else{
                maxId = cityComments.get(cityComments.size() - 1).appCommentId;
            }
        }
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                CommentQueryInfo info = new CommentQueryInfo();
                info.setResourceId(resourceId);
                if(!TextUtils.isEmpty(maxId)){
                    info.setMaxId(maxId);
                }
                if(!isCountry){ // 如果是同城，设置所在城市
                    // The city is resolved the same way as in refreshComments, so paging continues
                    // within the same city.
                    info.setCity(location != null ? location.getCity().replace("市", "") : getApp().getSp().getString("user_comment_city", "北京"));
                }
                CommentPackage commentPackage = getApp().getApi().getCommentPackage(info);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = isCountry ? 0 : 1;
                msg.obj = commentPackage.commentString;
                handler.sendMessage(msg);
                // The viewer count is updated on every load-more as well as on refresh.
                handler.obtainMessage(3, commentPackage.lookerCount).sendToTarget(); // 观看人数
            }
        });
    }

    /**
     * 解析Json字符串，转换为评论对象
     * @param jsonString 评论的Json数组字符串
     * @return 评论列表，解析失败时为null
     */
    private List<CommentInfo> parseComments(String jsonString){
        // An empty JSON array gives an empty list rather than null. The handler treats an empty
        // list as the end of older pages.
        try {
            JSONArray array = new JSONArray(jsonString);
            List<CommentInfo> data = new ArrayList<CommentInfo>(array.length());
            for(int i = 0 ; i < array.length() ; ++i){
                JSONObject jsonObject = array.getJSONObject(i);
                CommentInfo comment = new CommentInfo(jsonObject);
                data.add(comment);
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null tells the handler to drop the message and leave the list as it is.
            return null;
        }
    }



    /**************************************************************
     *                      按钮点击事件消息处理                  *
     **************************************************************/

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ib_common_title_back: // 后退按钮
                // Result code 1 is set only for the back button. The switch button finishes
                // without setting a result.
                setResult(1);
                finish();
                break;
            case R.id.iv_comment_switch: // 关闭界面
                finish();
                break;
            case R.id.rl_comment_map_bottom_weiguan: // 弹出评论对话框
                showCommentDialog();
                break;
            case R.id.rl_comment_map_bottom_share: // 分享
                shareTheme();
                break;
            case R.id.tv_comment_oval_left_tongcheng: // 同城评论
                cityTab.setChecked(true);
                countryTab.setChecked(false);
                cityTab.setTextColor(Color.WHITE);
                countryTab.setTextColor(Color.BLACK);
                currentTab = CHECKVIEW_TAG_CITY;
                countryList.setVisibility(View.GONE);
                cityList.setVisibility(View.VISIBLE);
                // On the first visit to this tab, the city refresh waits for the location
                // callback. Later visits refresh at once with the known fix.
                if(location == null){ // 地址未定时，发挥刷新标志，并且开始定位
                    locationCallback = new OnLocationReady() {
                        @Override
                        public void onLocationReady() {
                            refreshComments(false);
                        }
                    };
                    locationClient.startLocation();
                }else{
                    refreshComments(false);
                }
                break;
            case R.id.tv_comment_oval_left_quanguo: // 全国评论
                cityTab.setChecked(false);
                countryTab.setChecked(true);
                cityTab.setTextColor(Color.BLACK);
                countryTab.setTextColor(Color.WHITE);
                currentTab = CHECKVIEW_TAG_COUNTRY;
                countryList.setVisibility(View.VISIBLE);
                cityList.setVisibility(View.GONE);
                // Every click on the country tab asks for comments newer than the first one held,
                // so no page is loaded twice.
                refreshComments(true);
                break;
            // This view and the send button exist only in the dialog layout. Their clicks reach
            // this method because showCommentDialog registers the activity as their listener.
            case R.id.vv_comment_empty_view: // 评论对话框的空白部分
                EditTextUtil.hideSoftInput(this, commentInput);
                inputDialog.dismiss();
                break;
            case R.id.tv_comment_send: // 发送按钮
                final UserCommentUtil.CommentSuccessListener listener = new UserCommentUtil.CommentSuccessListener() {
                    @Override
                    public void onCommentSuccess() {
                        // After a successful post, the list for the tab shown at that moment is
                        // refreshed. This can differ from the tab that was visible when send was
                        // pressed.
                        refreshComments(currentTab == CHECKVIEW_TAG_COUNTRY);
                    }
                };
                // Without a fix, the post is delayed until the location callback runs.
                // UserCommentUtil then receives location, which may still be null if locating
                // failed.
                if(location == null){ // 地址未定时，发挥刷新标志，并且开始定位
                    locationCallback = new OnLocationReady() {
                        @Override
                        public void onLocationReady() {
                            UserCommentUtil userCommentUtil = new UserCommentUtil(commentInput, listener, location);
                            userCommentUtil.doComment(getApp(), resourceId, false);
                        }
                    };
                    locationClient.startLocation();
                }else{ // 已有地址，采取发送信息
                    UserCommentUtil userCommentUtil = new UserCommentUtil(commentInput, listener, location);
                    userCommentUtil.doComment(getApp(), resourceId, false);
                }
                // The dialog is dismissed right away, even when the post is still waiting for
                // location.
                EditTextUtil.hideSoftInput(this, commentInput);
                inputDialog.dismiss();
                break;
        }
    }

    /**
     * 分享主题
     */
    private void shareTheme(){
        //分享携带对象
        SharedInfo sharedInfo = new SharedInfo();
        // The cache file name is the MD5 of the URL built from the resource MD5, placed inside the
        // app cache directory.
        String fileName = ISARStringUtil.getMD5(ISARHttpServerURL.getUrlByMD5(resourceMd5));
        sharedInfo.setmResourceItemPath(ISARConstants.APP_CACHE_DIRECTORY + File.separator + fileName);
        sharedInfo.setmHtml5TargetUrl(themeShare);
        sharedInfo.setmShareTitle(themeTitle);
        // Mode 2 is used when there is no share URL and mode 3 when there is one.
        sharedInfo.setmCurrentMode(TextUtils.isEmpty(themeShare) ? 2 : 3);
        sharedInfo.setmSharePicMD5(resourceMd5);
        // 跳转到分享界面
        Intent intent = new Intent(ThemeCommentActivity.this, ShareActivity.class);
        // ShareActivity reads the SharedInfo under this key.
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("app_shared_info_haunshi", sharedInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 弹出评论对话框
     */
    private void showCommentDialog(){
        // A new dialog and new views are built on every call. The commentInput, sendText and
        // emptyView fields always point at the latest dialog, and the send branch in onClick
        // relies on that.
        View view = View.inflate(this, R.layout.dlg_comment_input, null);
        inputDialog = new Dialog(this, R.style.translateFullScreenDialog);
        inputDialog.setContentView(view);
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentInput = (EditText)view.findViewById(R.id.et_comment_input);
        sendText = (TextView)view.findViewById(R.id.tv_comment_send);
        emptyView = view.findViewById(R.id.vv_comment_empty_view);
        sendText.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        inputDialog.show();
        // Posting defers the focus request and the keyboard until after the current message, once
        // show() has run. Calling them directly here would act before the dialog's window is
        // ready.
        handler.post(new Runnable(){
            @Override
            public void run() {
                commentInput.setFocusable(true);
                commentInput.requestFocus();
                EditTextUtil.showSoftInput(ThemeCommentActivity.this, commentInput);
            }
        });
    }



    /*********************************************************
     *                   用户点击评论投信息消息处理           *
     *********************************************************/

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        CommentInfo comment = null;
        if(currentTab == CHECKVIEW_TAG_COUNTRY){
            // List positions are one ahead of the data index, so position 1 maps to the first
            // comment.
            comment = countryComments.get(position - 1);
        }else{
            comment = cityComments.get(position - 1);
        }
        // Clicking one's own comment only shows a toast. Otherwise the comment, resource id and
        // theme name are passed to the chat screen.
        if(comment.userId.equals(IdseeARApplication.getARInstance().getUserName())){
            ISARTipsUtil.showShortToast(mContext, getResources().getString(
                    R.string.msg_chat_self));
            return;
        }
        // 跳转到聊天界面，聊天界面应该与主题内容有些关系
        Intent intent = new Intent(ThemeCommentActivity.this, ChatActivity.class);
        intent.putExtra("comment_info", comment);
        intent.putExtra("resource_id", resourceId);
        intent.putExtra("theme_name", themeName);
        startActivity(intent);
    }



    /************************************************************
     *                        数据加载列表实现                  *
     ************************************************************/

    @Override
    public void onRefresh() {
        // 下面的刷新行为还没有实现，有需要再修改逻辑
    }

    @Override
    public void onLoadMore() {
        // Only the list of the visible tab loads more, and only when that list reports its normal
        // state.
        if(currentTab == CHECKVIEW_TAG_COUNTRY && countryList.isNormalState()){
            loadMoreComments(true);
        }else if(currentTab == CHECKVIEW_TAG_CITY && cityList.isNormalState()){
            loadMoreComments(false);
        }
    }



    /**************************************************************
     *                   列表滚动相关消息处理                     *
     **************************************************************/
    @Override
    public boolean onTouchScorll(MotionEvent event) {
        // Touch events are not consumed here, so the list handles its own scrolling.
        return false;
    }

    @Override
    public void onListMove(float dimension) {

    }



    /************************************************************
     *                       异步图像加载对象                    *
     ************************************************************/
    class HeadIconLoadTask extends AsyncTask<View, Integer, View>{
        /**
         * Runs the HTTP fetch off the main thread so the loader has the bitmap cached.
         * onPostExecute then reads it with the no-HTTP call on the main thread.
         */
        @Override
        protected View doInBackground(View... params) {
            ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp((String) params[0].getTag());
            return params[0];
        }
        @Override
        protected void onPostExecute(View result) {
            // A null result, for example after a failed download, leaves the view's current image
            // in place.
            Bitmap tempBitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp((String) result.getTag());
            if(tempBitmap != null){
                int resultWidth = tempBitmap.getWidth();
                int resultHeight = tempBitmap.getHeight();
                // Center-crops to a square. For example, a 300x200 bitmap gives x offset
                // (300-200)/2 = 50 and a 200x200 crop, while a 200x300 bitmap gives y offset 50
                // instead.
                if(resultWidth > resultHeight){ // 宽 > 高 取中间
                    tempBitmap = Bitmap.createBitmap(tempBitmap, (resultWidth - resultHeight) / 2, 0, resultHeight, resultHeight);
                }else if(resultHeight > resultWidth){ // 高 > 宽
                    tempBitmap = Bitmap.createBitmap(tempBitmap, 0, (resultHeight - resultWidth) / 2, resultWidth, resultWidth);
                }
                // 相等的不做处理
                ((ImageView) result).setImageBitmap(tempBitmap);
            }
        }
    }

    /**
     * This is the single pending action run by the location listener. A new assignment replaces
     * any earlier one that has not yet run.
     */
    private interface OnLocationReady{
        public void onLocationReady();
    }

}
