package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 1.x's OnLoadmoreListener. */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
