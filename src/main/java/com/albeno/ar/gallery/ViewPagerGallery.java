/*
 * A ViewPager whose pages come from a new ViewPagerGalleryAdapter built on each setImgFiles call,
 * with ScalingPageTransformer applied to every page. The click listener is passed to the adapter
 * when it is built, so setOnGalleryItemClickListener must come before setImgFiles. The progress
 * setters forward to the current adapter and need setImgFiles to have run first.
 */
package com.albeno.ar.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

/**
 * 分享画廊: pages of pictures, video thumbnails or the theme picture, scaled at the sides.
 */
public class ViewPagerGallery extends ViewPager {

    public enum GalleryType {
        IMAGE, IMAGE_THEME, VIDEO, LINK
    }

    public interface OnGalleryItemClickListener {
        void onItemClick(int position, GalleryType type);
    }

    private OnGalleryItemClickListener itemClickListener;

    public ViewPagerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new ScalingPageTransformer());
    }

    public void setOnGalleryItemClickListener(OnGalleryItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setImgFiles(List<String> files, GalleryType type, String caption) {
        setAdapter(new ViewPagerGalleryAdapter(getContext(), files, type, itemClickListener, caption));
    }

    @Override
    public ViewPagerGalleryAdapter getAdapter() {
        // Narrowed to the gallery adapter; null until setImgFiles has set one.
        return (ViewPagerGalleryAdapter) super.getAdapter();
    }

    public void setCurProgress(int progress) {
        getAdapter().setCurProgress(progress);
    }

    public void setProgressVisible(boolean visible) {
        getAdapter().setProgressVisible(visible);
    }
}
