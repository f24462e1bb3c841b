/*
 * Watches a ListView's scrolling and calls loadMore when scrolling stops near the end of the list.
 * Loading more must also be enabled. Nearness is recomputed on each scroll event.
 */
package com.landaren.jike.handler;

import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreHandler {

    private ListView mListView;
    private boolean isLastItem = false;
    private boolean isLoadMore = true;
    private LoadMoreListener mLoadMoreListener;

    public LoadMoreHandler(ListView listView,LoadMoreListener loadMoreListener) {
        mListView = listView;
        mLoadMoreListener = loadMoreListener;
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                /**
                 * 如果加载更多并且滚动到最后了
                 */
                if (isLastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mLoadMoreListener.loadMore();
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Lists of two or fewer rows keep the previous isLastItem. For example, with 20
                // rows, first visible 15 and 3 visible, 18 >= 18, so the list counts as at the
                // end.
                if (totalItemCount > 2) {
                    //是否是加载更多并且滚动到最后一个
                    isLastItem = isLoadMore && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 2));
                }
            }
        });
    }

    /**
     * Pass false to stop further loadMore calls. It takes effect at the next scroll event.
     */
    public void setIsLoadMore( boolean isLoading) {
        isLoadMore = isLoading;
    }


    public interface LoadMoreListener {
        void loadMore();
    }
}
