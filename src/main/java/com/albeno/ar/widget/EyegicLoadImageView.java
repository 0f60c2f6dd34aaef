package com.albeno.ar.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class EyegicLoadImageView extends AppCompatImageView {

    private AnimationDrawable animation;

    public EyegicLoadImageView(Context context) {
        super(context);
    }

    public EyegicLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the drawable; it must be an AnimationDrawable, or the cast
        // fails. The single-argument constructor leaves animation null and setVisibility then
        // leaves it alone.
        animation = (AnimationDrawable) getDrawable();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Starts the frame animation when shown and stops it otherwise so it does not run hidden.
        if (animation == null) {
            return;
        }
        if (visibility == VISIBLE) {
            animation.start();
        } else if (animation.isRunning()) {
            animation.stop();
        }
    }
}
