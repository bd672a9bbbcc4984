// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by any registry), written from the app's calls.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as the listeners see it. */
public interface RefreshLayout {

    /** Hides the refresh spinner. */
    void finishRefresh();

    /** Ends the current load-more, so the next scroll to the bottom can load again. */
    void finishLoadmore();
}
