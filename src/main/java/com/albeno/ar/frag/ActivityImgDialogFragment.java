/*
 * Shows an image in an untitled dialog that back presses and outside touches cannot close. The
 * image URL comes from the "activity_img_bmp" argument. A pooled thread downloads the bitmap and
 * falls back to a local cache file if that fails, then posts to the ImageView to size and display
 * it on the UI thread. Tapping the image asks the host HomeActivity to open its web view and
 * closes the dialog; the close button only closes it.
 */
package com.albeno.ar.frag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARConstants;
import com.albeno.sdk.util.ISARStringUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.yixun.R;

import java.io.File;

public class ActivityImgDialogFragment extends DialogFragment implements View.OnClickListener
{
	private Context context;
	private IdseeARApplication app;
	private int screenWidth, screenHeight;
	
	private ImageView imageView; 
	private ImageButton closeButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.dlg_activity_img, container, false);
		
		// back pressed cannot dismiss dialogfragment
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent ARGB, so only the inflated layout shows, without the
		// default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		
		imageView = (ImageView) rootView.findViewById(R.id.iv_activity_img_img);
		closeButton = (ImageButton) rootView.findViewById(R.id.ib_activity_close);
		
		imageView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		app = (IdseeARApplication) getActivity().getApplication();
		context = app.getApplicationContext();
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		Bundle data = getArguments();
		
		if (data != null)
		{
			// A missing key yields an empty path; with no arguments at all nothing is loaded and
			// the image stays empty.
			final String urlPath = data.getString("activity_img_bmp", "");
			ISARThreadPool.INSTANCE.execute(new Runnable() { public void run() {
			Bitmap activityBitmap = 
					ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(urlPath);
			
			// 网络加载失败时从本地缓存读取
			if (activityBitmap == null)
			{
				String md5 = ISARStringUtil.getMD5(urlPath);
				// The cache file name is what ISARStringUtil.getMD5 returns for the URL, so a file
				// is found only if it was stored under that same name.
				String cachePath = ISARConstants.APP_CACHE_DIRECTORY + File.separator + md5;
				activityBitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(cachePath);
			}
			
			final Bitmap loadedBitmap = activityBitmap;
			// Views may be touched only on the UI thread, so the result is handed back through
			// post; if both loads fail, the view is left unchanged.
			imageView.post(new Runnable() { public void run() { Bitmap activityBitmap = loadedBitmap;
			if (activityBitmap != null)
			{
				int bmpWidth = activityBitmap.getWidth();
				int bmpHeight = activityBitmap.getHeight();
				
				// 按屏幕宽度减去200等比缩放
				int width = screenWidth - 200;
				// Keeps the aspect ratio with integer math: on a 1080-pixel-wide screen, an
				// 800x600 bitmap gets width 880 and height 600*880/800 = 660.
				int height = bmpHeight * width / bmpWidth;
				
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				layout.width = width;
				layout.height = height;
				imageView.setLayoutParams(layout);
				imageView.setImageBitmap(activityBitmap);
			}
			} }); } });
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_activity_img_img:
			((HomeActivity) getActivity()).initActivityWebView();
			dismiss();
			break;
			
		case R.id.ib_activity_close:
			dismiss();
			break;
			
		default:
			break;
		}
	}

}
