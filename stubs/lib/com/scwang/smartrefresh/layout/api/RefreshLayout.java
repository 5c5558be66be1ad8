// Stand-in for SmartRefreshLayout 1.x's RefreshLayout in this build: only what the app's pages use.
package com.scwang.smartrefresh.layout.api;

/**
 * Handed to the refresh and load-more listeners; the pages end either action through it.
 */
public interface RefreshLayout {

    void finishRefresh();

    void finishLoadMore();
}
