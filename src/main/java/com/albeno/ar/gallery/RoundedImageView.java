/*
 * Adds no behaviour to RoundImageView; its only constructor is the XML one, so it is created from
 * layouts.
 */
package com.albeno.ar.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.albeno.ar.widget.RoundImageView;

/**
 * 圆角图片: a RoundImageView (its rounded-rectangle shape is set in the layout).
 */
public class RoundedImageView extends RoundImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
