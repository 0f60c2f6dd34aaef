/*
 * Shrinks and fades each ViewPager page by its distance from the centered slot, so the page at
 * position 0 stays full size and opaque while pages a slot or more away reach MIN_SCALE and
 * MIN_ALPHA.
 */
package com.albeno.ar.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;

class ScalingPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // always true, so every page gets transformed
        if (position >= -1 || position <= 1) {
            // Scale is 1 - |position| with MIN_SCALE as the floor, e.g. position 0.1 gives 0.9 and
            // position 0.5 gives 0.85.
            float scaleValue = Math.max(MIN_SCALE, 1 - Math.abs(position));
            int pageHeight = view.getHeight();
            int pageWidth = view.getWidth();
            float scaleVertical = (1 - scaleValue) * pageHeight / 2;
            float scaleHorizontal = (1 - scaleValue) * pageWidth / 2;
            view.setPivotY(0.5f * pageHeight);
            view.setPivotX(0.5f * pageWidth);
            // Left pages move right and right pages move left, toward the center; e.g. width 1000,
            // height 800, scale 0.85 gives 75 and 60, so translation 45.
            if (position < 0) {
                view.setTranslationX(scaleHorizontal - scaleVertical / 2);
            } else {
                view.setTranslationX(-scaleHorizontal + scaleVertical / 2);
            }
            view.setScaleX(scaleValue);
            view.setScaleY(scaleValue);
            // Maps scale linearly from the MIN_SCALE..1 range onto MIN_ALPHA..1, so scale 0.85
            // gives alpha 0.7 and scale 1 gives 1.
            view.setAlpha(MIN_ALPHA + (scaleValue - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.7f;
}
