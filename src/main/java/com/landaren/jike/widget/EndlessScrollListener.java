package com.landaren.jike.widget;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list scrolls to within visibleThreshold rows of its end. A new page
 * is asked for only after the previous one has grown the list.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private final int mVisibleThreshold;
    private int mCurrentPage = 0;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;

    public EndlessScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < mPreviousTotal) {
            // the list was reset
            mCurrentPage = totalItemCount == 0 ? 0 : 1;
            mPreviousTotal = totalItemCount;
            mLoading = totalItemCount == 0;
        }
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
            mCurrentPage++;
        }
        if (!mLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
