/*
 * Base class for the app's fragments. Its onCreateView caches the locale, application, application
 * context, resources, screen size in pixels and a loading animation into protected fields, then
 * returns null, so a subclass that calls super must still inflate and return its own view. It also
 * declares shared message, load-type and refresh-mode codes plus fragment tag names, and requires
 * each subclass to report its tag. It offers a two-step slide-in animation for a right-hand panel.
 */
package com.albeno.ar.frag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.albeno.ar.IdseeARApplication;
import com.albeno.yixun.R;

import java.util.Locale;

public abstract class BaseFragment extends Fragment
{
	protected static final int MSG_RANDOM_LOAD_FAILD = 1004;
	protected static final int MSG_RANDOM_LOAD_SUCCESS = 1003;
	protected static final int MSG_RANDOM_LOAD_PRAISED = 1005;
	protected static final int MSG_RANDOM_LOAD_HISTORY = 1006;
	protected static final int MSG_RANDOM_LOAD_PERSON = 1007;
	protected static final int MSG_RANDOM_LOAD_NULL = 1014;
	
	// 随机获取列表
	protected static final int TYPE_LOAD_DATA_PULL = 2001;
	protected static final int TYPE_LOAD_DATA_MORE = 2002;
	
	protected static final int SERVER_TYPE = 0;
	protected static final int CACHE_TYPE = 1;
	
	protected static final int SERVER_TYPE_FIRST = 2;
	protected static final int CACHE_TYPE_FIRST = 3;
	
	
	// fragment tag names 
	public static final String TAG_AR_FRAGMENT = "tag_arfragment";
	public static final String TAG_DISCOVER_FRAGMENT = "tag_discoverfragment";
	public static final String TAG_HISTORY_FRAGMENT = "tag_historyfragment";
	public static final String TAG_PRAISED_FRAGMENT = "tag_praisedfragment";
	public static final String TAG_PERSONAL_FRAGMENT = "tag_personalfragment";
	public static final String TAG_WEATHER_FRAGMENT = "tag_weatherfragment";
	public static final String TAG_TIP_FRAGMENT = "tag_tipfragment";
	
	// 刷新模式 3XXX
	public static final int MODE_RANDOM_LIST_DISCOVER = 3001;
	public static final int MODE_RANDOM_LIST_FAVORITE = 3002;
	public static final int MODE_RANDOM_LIST_HISTORY = 3003;
	public static final int MODE_RANDOM_LIST_PERSONAL = 3004;
	
	/**
	 * These stay 0 until onCreateView runs; initDiscoverFragmentAnimation reads mScreenWidth, so
	 * it must be called after super.onCreateView.
	 */
	protected float mScreenWidth = 0.0f;
	protected float mScreenHeight = 0.0f;
	
	protected Locale mLocale;
	protected Context mContext;
	protected Resources mResources;
	protected int mSDKAPI = 18;
	
	protected Animation mLoadPgbAnimation;
	
	private IdseeARApplication app;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mLocale = getResources().getConfiguration().locale;
		app = (IdseeARApplication) getActivity().getApplication();
		mContext = getActivity().getApplicationContext();
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		
		// Only loaded here; starting it on a view is left to subclasses.
		mLoadPgbAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
		
		mResources = getResources();
		return null;
	}
	
	public IdseeARApplication getApp()
	{
		return app;
	}
	/**
	 * return fragment's tag name
	 * @return the tag name of this fragment
	 */
	public abstract String getFragmentTagName();
	
	// for discoverFragment
	private AnimatorSet animatorSet;
	/**
	 * Builds the animation into animatorSet without starting it. showDiscoverFragmentAnimation
	 * plays it later and throws NullPointerException if this method was never called.
	 */
	protected void initDiscoverFragmentAnimation(RelativeLayout mRlRight)
	{
		final PropertyValuesHolder pvhR = 
				PropertyValuesHolder.ofFloat("rotation", 0f, 180f);
		
		
		// On a 1080-pixel-wide screen, the panel starts shifted 1080 px right, overshoots to 30 px
		// left of its layout position, then settles back at 0.
		final PropertyValuesHolder pvhS1 = 
				PropertyValuesHolder.ofFloat("translationX", mScreenWidth, -30f);
		final PropertyValuesHolder pvhS2 = 
				PropertyValuesHolder.ofFloat("translationX", -30f, 0);
		
		ObjectAnimator out = 
				ObjectAnimator.ofPropertyValuesHolder(mRlRight, pvhS1);
		ObjectAnimator ease = 
				ObjectAnimator.ofPropertyValuesHolder(mRlRight, pvhS2);
		out.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator arg0)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0)
			{
				
			}
			
			@Override
			public void onAnimationCancel(Animator arg0)
			{
				
			}
		});
		
		ease.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator arg0)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0)
			{
			}
			
			@Override
			public void onAnimationCancel(Animator arg0)
			{
				
			}
		});
		
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());
		// The duration applies to each child animator, so the whole sequence lasts about 700 ms.
		// The decelerating interpolator also applies to each step, so each one slows into its end
		// value.
		animatorSet.setDuration(350);
		// Orders ease to start when out ends; the following play(out) refers to the same animator,
		// so out still runs first.
		animatorSet.play(ease).after(out);
		animatorSet.play(out);
	}
	
	protected void showDiscoverFragmentAnimation()
	{
		animatorSet.start();
	}
	
}
