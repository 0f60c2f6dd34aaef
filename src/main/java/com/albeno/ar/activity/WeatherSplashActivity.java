/*
 * Shows a three-page swipeable guide, each page a WeatherSplashFragment playing one raw video
 * clip, with a row of page dots and buttons to go back, close, or open HomeActivity in weather
 * mode. initGuide fills the fragments list before the adapter is built, because the adapter and
 * every listener index into that list by page position. Playback follows the pages: touch-down
 * pauses the current clip, dragging starts the neighbouring page being revealed, lifting the
 * finger resumes the current clip, and selecting a page plays it. When a clip ends, the pager
 * advances one page and stops at the last.
 */
package com.albeno.ar.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.frag.WeatherSplashFragment;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherSplashActivity extends FragmentActivity implements ViewPager.OnPageChangeListener , View.OnClickListener , View.OnTouchListener ,
		WeatherSplashFragment.OnGuideVideoCompletionListener
{
	private ViewPager      viewPager;
	private TextView       backButton;
	private WeatherPagerAdapter pagerAdapter;
	private List<Fragment>      fragments;
	private LinearLayout        indicatorLayout;
	private ImageView           currentIndicator;
	private Typeface            yyTypeface;
	private Typeface            buttonTypeface;
	private Locale              locale;
	
	private float  touchDownX;
	private int    screenHeight;
	
	public WeatherSplashActivity()
	{
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/*隐藏导航栏*/
		View decorView=getWindow().getDecorView();
    	// The navigation bar is hidden only here, on creation; this flag on its own is cleared by
    	// the system at the next user interaction.
    	int uiOptions=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    	decorView.setSystemUiVisibility(uiOptions);
		
		setContentView(R.layout.act_weather_splash);
		viewPager       = (ViewPager)findViewById(R.id.vp_weather_splash);
		indicatorLayout = (LinearLayout)findViewById(R.id.ll_weather_indicator);
		
		//注册点击监听器
		this.backButton = (TextView)this.findViewById(R.id.tv_weather_guide_back);
		this.backButton.setOnClickListener(this);
		
		this.initGuide();
		
		this.pagerAdapter = new WeatherPagerAdapter(this.getSupportFragmentManager());
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.addOnPageChangeListener(this);
		this.viewPager.setOnTouchListener(this);
		
		// 装载字体
		yyTypeface     = Typeface.createFromAsset(getAssets(), "yy.ttf");
		buttonTypeface = Typeface.createFromAsset(getAssets(), "button.ttf");
		
		DisplayMetrics dm = new DisplayMetrics();    
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);    
		screenHeight = dm.heightPixels;
		Resources resources = this.getResources();
		locale = resources.getConfiguration().locale;
		
		LayoutParams layoutParams = this.indicatorLayout.getLayoutParams();
		((RelativeLayout.LayoutParams)layoutParams).bottomMargin = screenHeight / 10;
		// Page 0 is shown first, so its dot starts focused; onPageSelected moves the focus after
		// that.
		currentIndicator = (ImageView)this.indicatorLayout.getChildAt(0);
		currentIndicator.setImageResource(R.drawable.page_indicator_focused);
	}
	
	private void initGuide()
	{
		fragments = new ArrayList<>();
		// Page order follows this array, so the first clip becomes page 0.
		for (int videoId : new int[]{R.raw.weather_splash_1, R.raw.weather_splash_2, R.raw.weather_splash_3}) {
			WeatherSplashFragment fragment = WeatherSplashFragment.newInstance(videoId);
			fragment.setOnGuideCompletionListener(this);
			fragments.add(fragment);
		}
		findViewById(R.id.btn_weather_go_home).setOnClickListener(this);
		findViewById(R.id.btn_weather_go_weather).setOnClickListener(this);
	}

	@Override
	public void onVideoFirstPause()
	{
		
	}

	/** 一段介绍播完翻到下一页 */
	@Override
	public void onVideoCompletion()
	{
		// With three pages the last index is 2, so a clip ending on page 2 leaves the pager where
		// it is.
		if (viewPager.getCurrentItem() < fragments.size() - 1) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}

	@Override
	public void onPageSelected(int position)
	{
		if(null != currentIndicator) {
			currentIndicator.setImageResource(R.drawable.page_indicator_unfocused);
		}
		// The indicator layout needs a child ImageView at every page index for this lookup and
		// cast.
		currentIndicator = (ImageView)this.indicatorLayout.getChildAt(position);
		currentIndicator.setImageResource(R.drawable.page_indicator_focused);
		// The page's clip may have ended off screen: it plays (again) now that it shows.
		((WeatherSplashFragment)fragments.get(position)).doPlay();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is the reference point for the drag direction measured on
			// ACTION_MOVE.
			touchDownX = event.getX();
			
			WeatherSplashFragment weatherActuallFragment 
			    = (WeatherSplashFragment)fragments.get(viewPager.getCurrentItem());
			weatherActuallFragment.doPause();
			
			break;
		
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			// A drag to the right beyond the touch slop reveals the previous page, so that page's
			// clip starts; for example, going down at x=300 and moving to x=340 passes a slop of
			// 24.
			if( x - touchDownX > ViewConfiguration.get(this).getScaledTouchSlop()) {
				int lastItem = viewPager.getCurrentItem() - 1;
				if(lastItem >= 0) {
					WeatherSplashFragment lastWeatherActuallFragment 
					    = (WeatherSplashFragment)fragments.get(lastItem);
					lastWeatherActuallFragment.doPlay();
				}
			}
			else if( x - touchDownX < -ViewConfiguration.get(this).getScaledTouchSlop()) {
				int nextItem = viewPager.getCurrentItem() + 1;
				if(nextItem < fragments.size()) {
					WeatherSplashFragment nextWeatherActuallFragment = (WeatherSplashFragment)fragments.get(nextItem);
					nextWeatherActuallFragment.doPlay();
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// On release the clip of the page that is still current resumes, undoing the pause
			// from ACTION_DOWN.
			WeatherSplashFragment nextWeatherActuallFragment = (WeatherSplashFragment)fragments.get(viewPager.getCurrentItem());
			nextWeatherActuallFragment.doPlay();
			break;
		}
		
		// Returning false leaves the event to the ViewPager, so swiping still pages normally.
		return false;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.tv_weather_guide_back:
			this.onBackPressed();
			break;
			
		// This button ends only the guide, while the weather button below also starts HomeActivity
		// in weather mode before finishing.
		case R.id.btn_weather_go_home:
			this.finish();
			break;
			
		case R.id.btn_weather_go_weather:
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("do_weather_mode", true);
			intent.putExtra("add_tip_fragment_first", false);
			this.startActivity(intent);
			this.finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Hands out the prebuilt fragments by index rather than creating new pages, so listeners and
	 * the pager share the same instances.
	 */
	private class WeatherPagerAdapter extends FragmentPagerAdapter
	{
		public WeatherPagerAdapter(FragmentManager fm)
		{
			super(fm);
			
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}
		
	}
}
