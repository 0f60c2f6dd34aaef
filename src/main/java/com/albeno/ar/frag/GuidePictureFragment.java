/*
 * One page of a guide pager. newInstance stores a page number from 0 to 3 in the arguments, and
 * onCreateView inflates the matching layout and binds its picture, title and text views. The
 * hosting pager later calls startAnimationSet with a callback that builds the page's animation
 * from those views. Only page 3 wires a button, whose clicks go to the host GuidePictureActivity.
 */
package com.albeno.ar.frag;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.activity.GuidePictureActivity;
import com.albeno.yixun.R;

public class GuidePictureFragment extends Fragment implements View.OnClickListener
{
	private TextView titleView;
	private TextView contentView;
	private ImageView pictureView;
	
	// 接口回调用于viewpager进行初始化动画
	public interface InitAnimation
	{
		/**
		 * May return null to skip animating; the views passed in are null if the page's view has
		 * not been created yet.
		 */
		AnimatorSet doInit(View pictureView, View titleView, View contentView);
	}
	
	public static GuidePictureFragment newInstance(int fragId)
	{
		GuidePictureFragment fragment = new GuidePictureFragment();
		Bundle args = new Bundle();
		args.putInt("fragId", fragId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		int fragId = getArguments().getInt("fragId");
		
		View rootView = inflater.inflate(getLayoutResId(fragId), null);		// 得到正确的id
		bindViews(rootView, fragId);		// 绑定views
		
		return rootView;
	}
	
	/**
	 * 绑定View
	 * @param rootView
	 * @param fragId
	 */
	private void bindViews(View rootView, int fragId)
	{
		pictureView = (ImageView) rootView.findViewById(R.id.iv_guide_picture);
		titleView = (TextView) rootView.findViewById(R.id.tv_guide_title);
		contentView = (TextView) rootView.findViewById(R.id.tv_guide_content);
		
		// 需要点击的（页面）
		switch (fragId)
		{
		case 3:
			rootView.findViewById(R.id.iv_guide_btn).setOnClickListener(this);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 回调方式进行动画操作
	 */
	public void startAnimationSet(InitAnimation ia)
	{
		// 接口回调，并给出AnimatorSet，若成功得到，则设置插值器，进行播放
		AnimatorSet animSet = ia.doInit(pictureView, titleView, contentView);
		// A returned set is started with a linear interpolator, which replaces whatever
		// interpolators the callback set on its children.
		if (animSet != null)
		{
			animSet.setInterpolator(new LinearInterpolator());
			animSet.start();
		}
	}

	@Override
	public void onClick(View v)
	{
		((GuidePictureActivity) getActivity()).onClick(v);
	}
	
	private int getLayoutResId(int fragId)
	{
		switch (fragId)
		{
		case 0:
			return R.layout.frag_guide_picture1;
			
		case 1:
			return R.layout.frag_guide_picture2;
			
		case 2:
			return R.layout.frag_guide_picture3;
			
		case 3:
			return R.layout.frag_guide_picture4;
			
		default:
			break;
		}
		
		// Any page number outside 0 to 3 falls back to the first layout.
		return R.layout.frag_guide_picture1;
	}
	
}
