/*
 * Shows a theme's user comments as bouncing markers on an AMap 2D map, refreshed from the server
 * as the visible region changes. Camera stops, resumes and query results all flow through
 * messageHandler: REQUEST_COMMENTS turns the visible bounds into a query, the worker thread fills
 * comments and lookerCount, and the success message redraws the markers. Each marker then cycles
 * on its own, shown for 3 s and hidden for a random whole number of seconds. A one-shot location
 * fix kept in lastLocation drives the city tab, the city filter and new comments.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.DistanceUtils;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.TextViewUtil;
import com.albeno.ar.util.UserCommentUtil;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARBitmapUtil;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.ISARUserLog;
import com.albeno.yixun.R;
import com.yixun.chat.utils.HXCommonUtils;
import com.yixun.chat.utils.LocalUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's LocationSource, so the map itself calls activate and deactivate, and as the
 * AMap location listener that receives each fix.
 */
public class ThemeCommentMapActivity extends BaseActivity
	implements View.OnClickListener, AMapLocationListener, LocationSource
{
	/** 跳转评论列表页面的请求码*/
	public static final int REQUEST_MAP_PAGE		= 0;
	/** 评论列表页面返回的结果码*/
	public static final int RESULT_MAP_PAGE		= 1;
	/**本类日志消息标识*/
	public static final String TAG 		= "ThemeCommentMapActivity";
	/**显示为同城的TAG*/
	public static final int CHECKVIEW_TAG_CITY = 1;
	/**显示为全国的TAG*/
	public static final int CHECKVIEW_TAG_COUNTRY = 0;
	/** 请求评论（根据地图位置）消息 */
	public static final int REQUEST_COMMENTS = 1001;
	/** 显示评论Item在地图上消息 */
	public static final int SHOW_COMMENT_VIEW_TO_MAP = 1002;
	/** 地图中删除Item View消息 */
	public static final int REMOVE_COMMENT_VIEW_FROM_MAP = 1003;
	/** 请求评论信息成功 */
	public static final int REQUEST_COMMENT_INFO_SUCCESS = 0;
	/** 地图默认中心：东经103.2319 北纬35.3349 */
	public static final LatLng DONGJAILING_CENTER_CHINA = new LatLng(35.3349, 103.2319);
	/**
	 * Fallback center used when a location fix fails while the city tab is checked, and as the
	 * coordinates in sendComment's fallback branch.
	 */
	public static final LatLng BEIJING = new LatLng(39.90403, 116.407525);//北京市中心坐标

	/** 设置搜索的范围：全国或同城*/
	private int searchScope;

	/**地图相关*/
	private MapView			mapView;
	/**AMap地图*/
	private AMap aMap;

	/** buttons */
	/** 返回按钮 */
	private ImageButton backButton;
	/** 切换用户评论显示按钮 */
	private ImageButton switchButton;
	
	/** 底部布局 */
	/** 旁观布局 */
	private RelativeLayout viewerLayout;
	/** 分享布局 */
	private RelativeLayout shareLayout;

	/** 本地评论 */
	private CheckedTextView localTab;
	/** 全国评论 */
	private CheckedTextView nationwideTab;
	
	/** title */
	/** 头像 */
	private RoundImageView headIcon;
	/** 标题 */
	private TextView titleView;

	/** 用户评论列表 */
	private List<CommentInfo> comments;
	/** 旁观人数(实时) */
	private int lookerCount;

	/** 最近一次地图的缩放级别 */
	private double lastZoom = 0;

	/** 最近一次地图的状态 */
	private CameraPosition cameraPosition;

	/**设置位置变化的监听器*/
	private LocationSource.OnLocationChangedListener locationListener;
	/**地图定位的客户端*/
	private AMapLocationClient locationClient;
	/**地图定位客户端Option*/
	private AMapLocationClientOption locationOption;
	/**最后一次定位信息*/
	private AMapLocation lastLocation;
	
	/**评论输入Dialog*/
	private Dialog inputDialog;
	/**评论输入框*/
	private EditText commentInput;
	/**发送按钮*/
	private TextView sendView;
	/**空白区域的View*/
	private View emptyView;
	
	/**资源ID*/
	private String resourceId;
	/**
	 * These extras are only passed through: to ThemeCommentActivity, the share screen, the chat
	 * screen and the title bar.
	 */
	private String themeName;
	private String themeIcon;
	private String resourceMd5;
	private String themeShare;
	private String themeTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.act_comment_map);

    	ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_common_title_top));
    	
		mapView = (MapView) findViewById(R.id.comment_mapview);
		// The MapView must get onCreate before initViews calls getMap, and every later lifecycle
		// callback is forwarded the same way.
		mapView.onCreate(savedInstanceState);

		loadIntentExtras();

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the action logged in onStop, so the two entries bracket the time the
		// activity is visible.
		ISARUserLog.INSTANCE.saveAction("10,0,14,0");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ISARUserLog.INSTANCE.saveAction("10,0,14,1");
	}
	
	private void loadIntentExtras()
	{
		Intent intent 	= getIntent();
		resourceId 		= intent.getStringExtra("resource_id");
		themeIcon 		= intent.getStringExtra("theme_icon");
		themeName 		= intent.getStringExtra("theme_name");
		resourceMd5  	= intent.getStringExtra("resource_md5");
		themeShare 		= intent.getStringExtra("theme_share");
		themeTitle 		= intent.getStringExtra("theme_title");
	}

	/**
	 * Must run after loadIntentExtras, because the title text and the avatar URL come from those
	 * fields.
	 */
	private void initViews()
	{
		viewerLayout 	= (RelativeLayout) findViewById(R.id.rl_comment_map_bottom_weiguan);
		shareLayout 	= (RelativeLayout) findViewById(R.id.rl_comment_map_bottom_share);
		
		backButton 		= (ImageButton) findViewById(R.id.ib_common_title_back);
		switchButton 	= (ImageButton) findViewById(R.id.iv_comment_switch);
		
		switchButton.setVisibility(View.VISIBLE);
		switchButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_comment_switch_list_selector));
		
		headIcon 		= (RoundImageView) findViewById(R.id.iv_common_title_head_icon);
		titleView 		= (TextView) findViewById(R.id.tv_common_title_name);
		
		//同城Tab布局
		View tongcheng_quanguo_tab = findViewById(R.id.ll_select_tongcheng_or_quanguo);
		tongcheng_quanguo_tab.setVisibility(View.VISIBLE);
		
		localTab 		= (CheckedTextView) findViewById(R.id.tv_comment_oval_left_tongcheng);
		nationwideTab 	= (CheckedTextView) findViewById(R.id.tv_comment_oval_left_quanguo);
		
		// The nationwide tab starts checked, matching the zoom-4 view that setupMap animates to.
		nationwideTab.setChecked(true);
		nationwideTab.setTextColor(Color.WHITE);
		localTab.setChecked(false);
		localTab.setTextColor(Color.BLACK);
		searchScope = CHECKVIEW_TAG_COUNTRY;
		
		viewerLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		localTab.setOnClickListener(this);
		nationwideTab.setOnClickListener(this);
		
		titleView.setText(themeName);
		if (themeIcon != null) {
			// AvatarLoadTask reads the URL back from the view's tag, so the tag must be set before
			// execute.
			headIcon.setTag(themeIcon);
			new AvatarLoadTask().execute(headIcon);
		}
		
		// The map is configured only once per activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
	}
	
	private void setupMap()
	{
		//1、OnMapLoadedListener监听器用于监听地图加载完成的回调接口,SDK 地图初始化完成的时候，动画完成的时候
		//将会有相应的回调。
		aMap.setOnMapLoadedListener(mapLoadedListener);
		//2、OnMarkerClickListener监听器用于监听marker点击事件的回调接口，点击marker时可获取到当前点击的marker。
		aMap.setOnMarkerClickListener(markerClickListener);
		//3、设置地图是否显示默认定位按钮的方法，设置是否支持显示定位按钮 显示定位按钮以及是否点击定位显示自己的位置
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		
		//4、定位相关
		//4.1地图启动定位需要设置地图的LocationSource，LocationSource中有active(激活定位)与deactive(停止定位)两个函数用于地图启动与关闭定位。
		//4.1.1设置定位监听
		aMap.setLocationSource(this);
		// Enabling my-location makes the map call activate, which starts locating. The call below
		// also starts it, but startLocating reuses one client, so the second call only restarts
		// the same request.
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		
		//5、定位位置位东经103.2319 北纬35.3349 
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(DONGJAILING_CENTER_CHINA));
		// Zoom level 4 around the fixed center is the same nationwide view that the nationwide tab
		// restores.
		aMap.animateCamera(CameraUpdateFactory.zoomTo(4f));
		if (lastLocation == null)
		{
			startLocating();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) 
	{
		// When the list page returns RESULT_MAP_PAGE for our request, this page closes too, so the
		// user leaves both screens at once.
		if (resultCode == RESULT_MAP_PAGE
				&& requestCode == REQUEST_MAP_PAGE)
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		//获取该View在屏幕中的坐标
		readScreenOrigin();
		//设置AMap地图监听器
		setCameraListener();
		
		// The camera listener is set again on each focus change; the setter replaces the previous
		// listener rather than adding one.
		super.onWindowFocusChanged(hasFocus);
	}

	private void setCameraListener() {
		
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener()
			{
			
				@Override
				public void onCameraChangeFinish(CameraPosition position)
				{
					// cameraPosition is what the REQUEST_COMMENTS handler compares with lastZoom
					// to decide whether a new query is worth sending.
					cameraPosition = position;
					//当视野变化完成之后开始加载范围内评论
					messageHandler.sendEmptyMessageDelayed(REQUEST_COMMENTS, 2000);
					
				}
				
				// Because each camera movement removes the pending request, a pan that stops and
				// restarts within 2 s produces only one query, 2 s after the final stop.
				@Override
				public void onCameraChange(CameraPosition position)
				{
					//当视野正在开始变化时就清除上一次的重复加载评论消息
					messageHandler.removeMessages(REQUEST_COMMENTS);
				}
			});
		
	}

	private void readScreenOrigin()
	{
		int[] location = new int[2];
		mapView.getLocationOnScreen(location);
	}
	
	/**
	 * 在获取到评论信息之后在地图中添加Item的方法
	 */
	private void addMarkers(List<CommentInfo> markerInfos)
	{
		// 为每一个用户评论添加Marker到地图上
		MarkerOptions markerOptions = new MarkerOptions();
		CommentInfo commentInfo 	= null;
		
		int count = 0;
		for (int i = 0; i < markerInfos.size(); i++) 
		{
			commentInfo = markerInfos.get(i);
			if (commentInfo == null) {
				continue;
			}
			
			count++;
			
			if (i == 0) {
				addMarker(markerOptions, commentInfo, i);
			}else {
				//发送消息延迟随机显示
				Bundle data 		 	= new Bundle();
				data.putSerializable("commentInfo", commentInfo);
				data.putParcelable("markerOption", markerOptions);
				data.putInt("pos", i);
				Message showMsg 	= new Message();
				showMsg.what   	 	= SHOW_COMMENT_VIEW_TO_MAP;
				showMsg.setData(data);
				messageHandler.sendMessageDelayed(showMsg, (int)(Math.random() * 10) * 1000 + count);
			}
		}
	}

	/**
	 * 向地图中添加Marker的方法
	 * 
	 * @param markerOptions
	 * @param commentInfo
	 * @param pos
	 */
	private void addMarker(MarkerOptions markerOptions, CommentInfo commentInfo, int pos)
	{
		View markerView = View.inflate(this, R.layout.map_marker, null);
		FrameLayout layout = (FrameLayout) markerView.findViewById(R.id.info_window);
		TextView title = (TextView) markerView.findViewById(com.yixun.chat.R.id.title);
		RoundImageView head = (RoundImageView) markerView.findViewById(R.id.badge);
		title.setText(commentInfo.content);
		
		HXCommonUtils.showUserAvatar(mContext, head, commentInfo.logo);
		
		Bitmap bitmapMarker = ImageUtil.convertViewToBitmap(markerView);
		// If the view cannot be turned into a bitmap, no marker is added and no removal is
		// scheduled, so this comment leaves the show/hide cycle until the next redraw.
		if (bitmapMarker == null) {
			return;
		}
		Bitmap scaledMarker = ISARBitmapUtil.scaleBitmapByHeight(bitmapMarker, DensityUtil.dip2px(50));

		// lat and lon are strings; parseDouble throws on text that is not a number.
		markerOptions.position(new LatLng(Double.parseDouble(commentInfo.location.lat), 
				Double.parseDouble(commentInfo.location.lon)));
		// The title stores the comment's list index.
		markerOptions.title("" + pos);
		markerOptions.draggable(true);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaledMarker));
		
		//向地图状态中添加处理之后的图片
		Marker marker = aMap.addMarker(markerOptions);
		// The click listener reads the comment from here, not from the comments list.
		marker.setObject(commentInfo);
		
		//向地图中动态添加点
		jumpPoint(marker,markerOptions.getPosition());
		
		//3秒后从地图移除该Marker
		Bundle data = new Bundle();
		data.putSerializable("commentInfo", commentInfo);
		data.putParcelable("markerOption", markerOptions);
		data.putInt("pos", pos);
		Message hideMsg = new Message();
		hideMsg.what = REMOVE_COMMENT_VIEW_FROM_MAP;
		hideMsg.obj = marker;
		hideMsg.setData(data);
		// 3 s of visibility; REMOVE_COMMENT_VIEW_FROM_MAP then hides the marker and reschedules
		// it.
		messageHandler.sendMessageDelayed(hideMsg, 3000);
		bitmapMarker.recycle();
		scaledMarker.recycle();
	}

	/**
	 * The network call runs on the shared thread pool. comments and lookerCount are written there
	 * and read on the main thread only after REQUEST_COMMENT_INFO_SUCCESS arrives. A null
	 * response, or an empty or unparsable list, sends no message, so the markers already on the
	 * map stay.
	 */
	protected void requestComment(final CommentQueryInfo commentQueryInfo)
	{
		if (getApp() == null)
		{
			return;
		}
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			
			@Override
			public void run()
			{
				CommentPackage response = getApp().getApi().getCommentPackage(commentQueryInfo);
				
				if (response != null)
				{
					//解析旁观者列表的数据
					comments = parseComments(response.commentString);
					lookerCount = response.lookerCount;
					if (comments != null && comments.size() > 0) {
						messageHandler.sendEmptyMessage(REQUEST_COMMENT_INFO_SUCCESS);
					}
				}
			}
		});
	}
	
	/**
	 * 在获取到评论信息之后将评论User信息转换为实体对象的方法
	 * 
	 * @param receiveString - 获取到的服务器传输过来的String评论信息
	 * @return
	 */
	private List<CommentInfo> parseComments(String receiveString)
	{
		List<CommentInfo> comments = null;
		
		try 
		{
			JSONArray jsonView 	= new JSONArray(receiveString);
	       	comments 			= new ArrayList<CommentInfo>(jsonView.length());
	       
	       	for (int i=0; i < jsonView.length(); i++)
	       	{
		       JSONObject jobject 		= jsonView.getJSONObject(i);
		       CommentInfo commentInfo 	= new CommentInfo(jobject);
		       comments.add(commentInfo);
	        }
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return comments;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();

		// Starts a query as soon as the map resumes. On the first run cameraPosition is still
		// null, so the handler queries without any threshold.
		messageHandler.sendEmptyMessage(REQUEST_COMMENTS);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
		
		// Stopping these two message types halts every marker's show/hide loop. Markers already on
		// screen stay until the next successful query clears the map.
		messageHandler.removeMessages(SHOW_COMMENT_VIEW_TO_MAP);
		messageHandler.removeMessages(REMOVE_COMMENT_VIEW_FROM_MAP);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
		// Stops and destroys the location client, so no fix arrives after the activity is gone.
		deactivate();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ib_common_title_back:
			finish();
			break;
			
		case R.id.iv_comment_switch:
			// Opens the list view with the same extras; the request code lets onActivityResult
			// close this page when that view asks for it.
			Intent intent = new Intent(ThemeCommentMapActivity.this, ThemeCommentActivity.class);
			intent.putExtra("resource_id", resourceId);			
			intent.putExtra("theme_icon", themeIcon);
			intent.putExtra("theme_name", themeName);	
			intent.putExtra("resource_md5", resourceMd5);
			intent.putExtra("theme_share", themeShare);
			intent.putExtra("theme_title", themeTitle);
			startActivityForResult(intent, REQUEST_MAP_PAGE);
			break;
			
		case R.id.rl_comment_map_bottom_share:
			//分享当前主题
			shareTheme();
			break;
			
		case R.id.rl_comment_map_bottom_weiguan:
			//显示评论输入窗口
			showCommentDialog();
			break;
		case R.id.tv_comment_oval_left_quanguo:
	        //全国
			localTab.setChecked(false);
			nationwideTab.setChecked(true);
			localTab.setTextColor(Color.BLACK);
			nationwideTab.setTextColor(Color.WHITE);
			searchScope = CHECKVIEW_TAG_COUNTRY;
			// Returning to the nationwide view moves the camera, and the camera listener then
			// triggers a new query without a city filter.
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(DONGJAILING_CENTER_CHINA));
			aMap.animateCamera(CameraUpdateFactory.zoomTo(4f));
			
			break;
		
		case R.id.tv_comment_oval_left_tongcheng:
			//同城
			localTab.setChecked(true);
			nationwideTab.setChecked(false);
			localTab.setTextColor(Color.WHITE);
			nationwideTab.setTextColor(Color.BLACK);
			// With searchScope set to city, the next queryComments call adds the located city to
			// the query.
			searchScope = CHECKVIEW_TAG_CITY;
			
			if (lastLocation != null)
			{
				ISARTipsUtil.showLongToast(mContext,  lastLocation.getCity());
				// moveCamera jumps at once rather than animating. The resulting camera stop still
				// goes through the 2 s debounce.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(
						new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
		        aMap.moveCamera(CameraUpdateFactory.zoomTo(10f));
			} 
			else
			{
				// With no fix yet, a new one-shot request starts. onLocationChanged centers the
				// map because localTab is now checked.
				startLocating();
			}
			break;
			
			//评论相关页面的监听事件
		case R.id.tv_comment_send:
			//发送评论
			sendComment();
            EditTextUtil.hideSoftInput(ThemeCommentMapActivity.this, commentInput);
            inputDialog.dismiss();
			break;
		case R.id.vv_comment_empty_view:
			//点击空白处关闭输入窗口
            EditTextUtil.hideSoftInput(ThemeCommentMapActivity.this, commentInput);
            inputDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * A new dialog and input views are created on each open, replacing the fields that the send
	 * and dismiss clicks use.
	 */
	private void showCommentDialog()
	{
		View inputView 	= View.inflate(this, R.layout.dlg_comment_input, null);
		inputDialog 	= new Dialog(this, R.style.translateFullScreenDialog);
		inputDialog.setContentView(inputView);
		inputDialog.getWindow()
			.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		commentInput 	= (EditText) inputView.findViewById(R.id.et_comment_input);
		sendView 		= (TextView) inputView.findViewById(R.id.tv_comment_send);
		emptyView 		= inputView.findViewById(R.id.vv_comment_empty_view);
		
		sendView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		inputDialog.show();
		
		// Posting defers focus and the soft keyboard until after the current message, when the
		// dialog has been shown.
		messageHandler.post(new Runnable() {
			
			@Override
			public void run()
			{
				commentInput.setFocusable(true);
				commentInput.requestFocus();
				EditTextUtil.showSoftInput(ThemeCommentMapActivity.this, commentInput);
			}
		});
	}

	/**
	 * The comment's coordinates are stored as strings, because addMarker parses them back with
	 * parseDouble. Without lastLocation, only a toast is shown and nothing is sent.
	 */
	private void sendComment()
	{
		final CommentInfo comment 	 = new CommentInfo();
		comment.logo = LocalUserInfo.getInstance(this).getUserInfo("avatar");
		comment.content = commentInput.getText().toString();
		comment.userId = IdseeARApplication.getARInstance().getUserName();
		comment.location = comment.new Locations();
		if (lastLocation == null) {
			Toast.makeText(this, R.string.comment_locate_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		if ((!TextUtils.isEmpty(""+lastLocation.getLatitude())) && (!TextUtils.isEmpty(""+lastLocation.getLongitude())))
		{
			// The city is set only in this branch.
			comment.location.lat = ""+lastLocation.getLatitude();
			comment.location.lon = ""+lastLocation.getLongitude();
			comment.city = lastLocation.getCity();
		} else
		{
			comment.location.lat = String.valueOf(BEIJING.latitude);
			comment.location.lon = String.valueOf(BEIJING.longitude);
		}
		
		/**评论 发送成功监听器*/ 
		UserCommentUtil.CommentSuccessListener successListener = new UserCommentUtil.CommentSuccessListener()
		{
			@Override
			public void onCommentSuccess()
			{
				//提示"评论成功"
				ISARTipsUtil.showLongToast(mContext, R.string.comment_send_success);
				//刷新评论列表
				if (comments != null)
				{
					// The success callback's thread is not fixed here, so the list change and the
					// map work are moved to the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run()
						{
							comments.add(comment);
							// Using size()-1 as pos keeps the marker title equal to the new
							// comment's index in comments.
							addMarker(new MarkerOptions(), comment, comments.size()-1);
						}
					});
				}
			}

		};
		//发送评论
		UserCommentUtil commentUtil = new UserCommentUtil(commentInput, successListener, lastLocation);
		commentUtil.doComment(getApp(), resourceId,false);
	}

	/**
	 * 设置Marker信息窗口的内容
	 */
	public void render(Marker marker, View view)
	{
		((ImageView) view.findViewById(R.id.badge)).setImageResource(R.drawable.author_icon);
		String title = marker.getTitle();
		TextView titleView = (TextView) view.findViewById(com.yixun.chat.R.id.title);
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
			titleView.setTextSize(15);
			titleView.setText(titleText);
		} else {
			titleView.setText("");
		}
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case REQUEST_COMMENTS:
					//当前屏幕的渲染区域
					LatLngBounds renderRegion 	= aMap.getProjection().getVisibleRegion().latLngBounds; 
					String commentRegion		= null;
					//当前屏幕的左下角和右上角经纬度
					commentRegion = renderRegion.southwest.longitude + "," + renderRegion.southwest.latitude + "," +
									renderRegion.northeast.longitude + "," + renderRegion.northeast.latitude;
					//可视区域左下角到右上角的距离
					double distance = DistanceUtils.distanceOfTwoPoints(
							renderRegion.southwest.latitude, renderRegion.southwest.longitude, 
							renderRegion.northeast.latitude, renderRegion.northeast.longitude);
					//当地图变化较大的时候再从服务器获取数据
					if (cameraPosition != null)
					{
						// Queries when the zoom has changed by more than 1 since the last query
						// (for example 4.0 to 5.5), or when the visible diagonal exceeds 10000 in
						// DistanceUtils units. Because the second test measures the current view's
						// size, not how far the camera moved, wide views query on every stop,
						// while close views need a zoom jump.
						if ((Math.abs(cameraPosition.zoom - lastZoom) > 1) ||
							(distance > 10000))
						{
							queryComments(commentRegion);
						}
					} else
					{
						queryComments(commentRegion);
					}
					
					break;

				case REQUEST_COMMENT_INFO_SUCCESS:
					// Pending show and hide messages refer to the old markers, so they are dropped
					// before clear() wipes the map and addMarkers starts a new cycle.
					removeMessages(SHOW_COMMENT_VIEW_TO_MAP);
					removeMessages(REMOVE_COMMENT_VIEW_FROM_MAP);
					aMap.clear();
					//在获取到评论信息之后在地图中添加Item的方法
					addMarkers(comments);
					String sLookerCount = ""+lookerCount;
					TextView tv = (TextView) findViewById(R.id.tv_common_title_note);
					//设置旁观的数字显示黄色
					TextViewUtil.setPartTextColor(tv, getString(R.string.comment_look_num, sLookerCount),
							getString(R.string.comment_look_num).indexOf("%"),
							getString(R.string.comment_look_num).indexOf("%") + sLookerCount.length(),
							getResources().getColor(R.color.color_text_saffron_yellow));
					break;
					
					
				//向指定位置添加Item
				case SHOW_COMMENT_VIEW_TO_MAP:
					// Uses the data that was bundled when this marker was first scheduled, so the
					// same comment reappears at the same position with the same title.
					addMarker((MarkerOptions)msg.getData().getParcelable("markerOption"), 
							(CommentInfo)msg.getData().getSerializable("commentInfo"), 
								msg.getData().getInt("pos"));
					
					break;
					
			  //删除创建的Item，稍后重新显示
				case REMOVE_COMMENT_VIEW_FROM_MAP:
					((Marker)msg.obj).remove();
					//循环显示
					Message showMsg 	= new Message();
					showMsg.what   	 	= SHOW_COMMENT_VIEW_TO_MAP;
					showMsg.setData(msg.getData());
					//延迟随机加载
					messageHandler.sendMessageDelayed(showMsg, (int)(Math.random() * 10) * 1000);
					
					break;
			}
		}
	};
	
	/**
	 * 地图中点击Marker Item出现聊天界面的方法
	 */
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener()
	{	
		@Override
		public boolean onMarkerClick(Marker marker)
		{
			// Each marker carries its own comment, so a tap stays right while a new query replaces comments.
			CommentInfo userInfo = (CommentInfo) marker.getObject();
			// Tapping your own comment only shows a toast. Tapping any other comment opens a chat
			// with that comment's author.
			if (userInfo.userId.equals(IdseeARApplication.getARInstance().getUserName())) {
				ISARTipsUtil.showShortToast(mContext, ThemeCommentMapActivity.this.getResources().getString(R.string.msg_chat_self));
			}else {
				Intent intent = new Intent(ThemeCommentMapActivity.this, ChatActivity.class); 
				intent.putExtra("comment_info", userInfo);
				intent.putExtra("resource_id", resourceId);
				intent.putExtra("theme_name", themeName);
				startActivity(intent);
			}
			// Returning true marks the click as consumed, so the map's default marker handling
			// does not run.
			return true;
		}
	};

	/**
	 * 地图加载完成监听器
	 */
	AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener()
	{
		
		@Override
		public void onMapLoaded()
		{
		}
	};

	
	/**
	 * 加载标题头像的任务
	 */
	class AvatarLoadTask extends AsyncTask<View, Void, View>
	{

		@Override
		protected View doInBackground(View... params)
		{
			// Runs on a background thread and fetches the image over HTTP into the loader, so
			// onPostExecute can read it without network access.
			ISARBitmapLoader loader = ISARBitmapLoader.getInstance();
			loader.loadBitmapByUrlOnHttp((String)params[0].getTag());
			return params[0];
		}

		@Override
		protected void onPostExecute(View result)
		{
			ISARBitmapLoader loader = ISARBitmapLoader.getInstance();
			// If the fetch failed, avatar is null and the header keeps its existing image.
			Bitmap avatar = loader.loadBitmapByUrlNoHttp((String)result.getTag());
			if (avatar != null)
			{
				//将头像裁剪为正方形
				int w = avatar.getWidth();
				int h = avatar.getHeight();
				if (w > h)
				{
					// Center-crops to a square: a 200x120 image gives offset (200-120)/2 = 40 and
					// keeps the 120x120 middle.
					avatar = Bitmap.createBitmap(avatar, (w-h)/2, 0, h, h);
				}else if (h > w)
				{
					avatar = Bitmap.createBitmap(avatar, 0, (h-w)/2, w, w);
				}
				((ImageView)result).setImageBitmap(avatar);
			}
		}
	}
	
	/**
	 * setup a theme share activity.
	 */
	private void shareTheme() {
		SharedInfo shareInfo 	= new SharedInfo();
		//先使用它的大图片Path 转换过来之后立即显示出来
		String resourcePicid	= ISARHttpServerURL.getUrlByMD5(resourceMd5);
		String resourcePicid2	= ISARStringUtil.getMD5(resourcePicid);
		String parent 			= ISARConstants.APP_CACHE_DIRECTORY;
		String resourcePath 	= parent + File.separator + resourcePicid2;
		
		shareInfo.setmResourceItemPath(resourcePath);
		shareInfo.setmHtml5TargetUrl(themeShare);
		shareInfo.setmShareTitle(themeTitle);
		int type;
		// Mode 2 is used when no H5 target URL was passed in, and mode 3 when one was.
		if (TextUtils.isEmpty(themeShare)) {
			type = 2;
		}else {
			type = 3;
		}
		shareInfo.setmCurrentMode(type);
		shareInfo.setmSharePicMD5(resourceMd5);
		
		Intent intent = new Intent(this, ShareActivity.class);
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("app_shared_info_haunshi", shareInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 根据当前可视区域向服务器请求评论列表
	 *
	 * @param currentLocation
	 */
	private void queryComments(String currentLocation)
	{
		CommentQueryInfo queryInfo = new CommentQueryInfo();
		queryInfo.setResourceId(resourceId);
		queryInfo.setLocation(currentLocation);
		// lastZoom is updated only when a query is sent, so the handler's zoom test measures
		// change since the last query, not since the last camera stop.
		if (cameraPosition != null) lastZoom = cameraPosition.zoom;
		if (searchScope == CHECKVIEW_TAG_CITY){
			if(lastLocation != null){
				// The city suffix character is stripped, matching the city stored in shared
				// preferences. Without a fix, the city query goes out with no city filter.
				queryInfo.setCity(lastLocation.getCity().replace("市", ""));
			}
		}
		requestComment(queryInfo);
	}
	
	/**
	 * 向地图中动态添加Marker的方法
	 */
	public void jumpPoint(final Marker marker, final LatLng position)
	{
		final Handler handler 	= new Handler();
		final long start 		= SystemClock.uptimeMillis();
		Projection proj 		= aMap.getProjection();
		Point startPoint 		= proj.toScreenLocation(position);
		startPoint.offset(0, -50);
		final LatLng endPoint 	= proj.fromScreenLocation(startPoint);
		final long duration 	= 2000;
		
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				long elapsed 		= SystemClock.uptimeMillis() - start;
				float t 			= interpolator.getInterpolation((float) elapsed/ duration);
				// t=0 puts the marker at the raised point and t=1 at its true position; the bounce
				// interpolator makes t overshoot and settle in between.
				double lng 			= t * position.longitude + (1 - t) * endPoint.longitude;
				double lat 			= t * position.latitude + (1 - t) * endPoint.latitude;
				//更新Marker图片
				marker.setPosition(new LatLng(lat, lng));
				aMap.invalidate();
				
				// Frames keep being posted until the interpolated value reaches 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 激活定位的方法
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener)
	{
		// The map passes this listener so each successful fix can be shown as the my-location dot.
		this.locationListener = listener;
		startLocating();
	}

	private void startLocating()
	{
		// The client is created lazily and reused, so repeated calls restart location rather than
		// building new clients. deactivate nulls it so the next call builds a fresh one.
		if (locationClient == null) {
			//初始化定位
			locationClient 	= new AMapLocationClient(this);
			//初始化定位参数
			locationOption 	= new AMapLocationClientOption();
			//设置定位监听
			locationClient.setLocationListener(this);
			//设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			locationClient.setLocationOption(locationOption);
		}
		// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
		// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
		// 在定位结束后，在合适的生命周期调用onDestroy()方法
		locationClient.startLocation();
	}


	/**
	 * 停止定位的方法
	 */
	@Override
	public void deactivate()
	{
		locationListener = null;
		if (locationClient != null)
		{
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		// Clearing the field makes startLocating build a new client if location is needed again.
		locationClient = null;
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation)
	{
		if (amapLocation != null)
		{
			// Error code 0 means success; any other code falls through to the Beijing fallback.
			if (amapLocation.getErrorCode() == 0) {
				lastLocation = amapLocation;
				//定位成功回调信息
				Toast.makeText(this, getResources().getString(R.string.comment_current_location)
						+lastLocation.getCity()+" , "
						+lastLocation.getLatitude()+" , "
						+lastLocation.getLongitude(), Toast.LENGTH_SHORT).show();
				
				// Saves the fix to shared preferences with commit, stripping the province and city
				// suffix characters.
				getApp().getSp().edit().putString("user_comment_country", amapLocation.getCountry())
						.putString("user_comment_province", amapLocation.getProvince().replace("省", ""))
						.putString("user_comment_city", amapLocation.getCity().replace("市", ""))
						.putString("user_comment_lat", ""+amapLocation.getLatitude())
						.putString("user_comment_lon", ""+amapLocation.getLongitude()).commit();
				
				//显示系统小蓝点
				if (locationListener != null) {
					locationListener.onLocationChanged(amapLocation);
				}
				// The map follows the fix only while the city tab is selected; the nationwide view
				// is left alone.
				if (localTab.isChecked()) {
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(
							new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
				    aMap.animateCamera(CameraUpdateFactory.zoomTo(10f));
				}
			}else {
				String localLocationError = "2131755121," + amapLocation.getErrorCode()+": "+amapLocation.getErrorInfo();
				//定位失败，利用北京经纬度显示地图
				if (localTab.isChecked()) {
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(BEIJING));
					aMap.animateCamera(CameraUpdateFactory.zoomTo(10f));
					// A failed fix shows the fallback note only on the city tab.
					ISARTipsUtil.showShortToast(mContext,  R.string.comment_map_locate_failed_note);
				}
			}
		}
		// Location stops after every callback, success or failure, so each startLocating call
		// yields at most one fix.
		if (locationClient != null) {
			//定位一次就结束定位
			locationClient.stopLocation();
		}
	}

	
}
