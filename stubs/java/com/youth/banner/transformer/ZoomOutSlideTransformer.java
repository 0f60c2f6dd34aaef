package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Stands in for Banner 1.4's zoom-out transformer (com.youth.banner, not served): side pages shrink and fade. */
public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(Math.max(0.5f, 1 - Math.abs(position) * 0.5f));
    }
}
