package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout 1.x's RefreshLayout (not served by any registry): the layout handed to the listeners. */
public interface RefreshLayout {
    /**
     * The real interface declares many more methods.
     */
    void finishRefresh();

    void finishLoadmore();
}
