package com.youth.banner.listener;

/** Stands in for Banner 1.4's click listener (com.youth.banner, not served). */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
