/*
 * Adds to RoundImageView only the two-argument constructor that layout inflation calls.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 椭圆(圆形)的image: a RoundImageView in its circle shape.
 */
public class OvalImageView extends RoundImageView {
    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
