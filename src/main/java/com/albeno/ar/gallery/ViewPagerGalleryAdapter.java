/*
 * Builds share-gallery pages for a ViewPager, one per entry in the image list, each inflated from
 * one layout and filled by Glide. The gallery type decides which blocks of the layout are shown,
 * which image view receives the picture, and where the caption goes. For video galleries the
 * adapter keeps the progress view of one page, refreshed by setPrimaryItem, and the progress
 * methods act on that view. The item count comes only from the image list, so an adapter built
 * from a view list reports zero pages.
 */
package com.albeno.ar.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albeno.ar.widget.WaterCircleView;
import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerGalleryAdapter extends PagerAdapter {

	/**
	 * Starts empty so getCount returns 0 when the view-list constructor leaves it unset.
	 */
	private List<String> imageResources = new ArrayList<>();
	private ViewPagerGallery.GalleryType galleryType;
	private Context context;
	private String caption;
	private ViewPagerGallery.OnGalleryItemClickListener itemClickListener;
	private WaterCircleView progressView;
	private List<View> viewList;

	public ViewPagerGalleryAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	/**
	 * Context must be non-null because instantiateItem inflates with it and passes it to Glide;
	 * imgResources must be non-null since its size is logged here.
	 */
	public ViewPagerGalleryAdapter(Context context, List<String> imgResources,
								   ViewPagerGallery.GalleryType type,
								   ViewPagerGallery.OnGalleryItemClickListener itemClickListener,
								   String caption) {
		this.imageResources = imgResources;
		this.galleryType = type;
		this.caption = caption;
		this.context = context;
		this.itemClickListener = itemClickListener;
		Log.d("ViewPagerGalleryAdapter", " imgResources.size() : " + imgResources.size());
	}

	@Override
	public int getCount() {
		return imageResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Pages are keyed by their root view, which is the object instantiateItem returns.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated with no parent; the view is attached by container.addView at the end of this
		// method.
		View view = LayoutInflater.from(context).inflate(R.layout.item_share_gallery, null);
		RoundedImageView imgView;
		// IMAGE_THEME and LINK show the theme block and load into iv_share_gallery_icon; every
		// other type, VIDEO included, uses the single-image block.
		if (galleryType == ViewPagerGallery.GalleryType.IMAGE_THEME) {
			view.findViewById(R.id.item_single_img).setVisibility(View.GONE);
			view.findViewById(R.id.item_theme_image).setVisibility(View.VISIBLE);
			TextView tv = view.findViewById(R.id.tv_shared_img_txt);
			tv.setText(caption);
			imgView = view.findViewById(R.id.iv_share_gallery_icon);
		}else if(galleryType == ViewPagerGallery.GalleryType.LINK){
			view.findViewById(R.id.item_single_img).setVisibility(View.GONE);
			view.findViewById(R.id.item_theme_image).setVisibility(View.VISIBLE);
			view.findViewById(R.id.iv_shared_dimension_code).setVisibility(View.VISIBLE);//视频二维码
			view.findViewById(R.id.tv_shared_img_txt).setVisibility(View.GONE);//网站和标题
			view.findViewById(R.id.tv_shared_img_txt_url).setVisibility(View.VISIBLE);
			TextView  tv = view.findViewById(R.id.tv_shared_h5_text);
			tv.setVisibility(View.VISIBLE);
			tv.setText(caption);
			imgView = view.findViewById(R.id.iv_share_gallery_icon);
		} else {
			view.findViewById(R.id.item_single_img).setVisibility(View.VISIBLE);
			view.findViewById(R.id.item_theme_image).setVisibility(View.GONE);
			imgView = view.findViewById(R.id.iv_share_gallery_icon_single);
		}
		// Position indexes the image list directly, so it must be below getCount.
		Glide.with(context).load(imageResources.get(position)).apply(new RequestOptions().placeholder(R.drawable.loading_item)).into(imgView);
		if (galleryType == ViewPagerGallery.GalleryType.VIDEO) {
			view.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
			// The progress view is taken from this page until setPrimaryItem picks the visible
			// page, so progress calls reach that page.
			progressView = view.findViewById(R.id.iv_shared_video_progress);
		} else {
			view.findViewById(R.id.iv_play).setVisibility(View.GONE);
		}
		// Click handling is attached only when a listener exists; it reports the position captured
		// when this page was created.
		if (null != itemClickListener) {
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.iv_share_gallery_icon || v.getId() == R.id.iv_share_gallery_icon_single) {
						itemClickListener.onItemClick(position, galleryType);
					}
				}
			});
		}
		container.addView(view);
		return view;
	}

	/**
	 * Both progress methods do nothing until a video page has assigned progressView.
	 */
	public void setProgressVisible(boolean vis) {
		if (null != progressView) {
			progressView.setVisibility(vis ? View.VISIBLE : View.GONE);
		}
	}

	public void setCurProgress(int progress) {
		if (null != progressView) {
			progressView.setCurProgress(progress);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The object is the view instantiateItem returned, so the lookup finds the progress view
		// of the page now primary.
		if (galleryType == ViewPagerGallery.GalleryType.VIDEO && object instanceof View) {
			progressView = ((View) object).findViewById(R.id.iv_shared_video_progress);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view instantiateItem added; System.gc only requests a collection.
		container.removeView((View) object);
		System.gc();
	}
}
