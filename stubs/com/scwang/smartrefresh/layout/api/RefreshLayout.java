// Stand-in for SmartRefreshLayout 1.1's API: the layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends a running refresh and closes the header. */
    RefreshLayout finishRefresh();

    /** Ends a running load and closes the footer. */
    RefreshLayout finishLoadMore();
}
