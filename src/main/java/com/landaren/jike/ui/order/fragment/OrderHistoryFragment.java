/*
 * Lists the user's order history in pages of 20 rows. initView builds the list and adapter,
 * creates an OrderListPresenter for this fragment and asks for the first page; the presenter
 * answers through showHistoryList, showHistoryListMore or showEmpty. A scroll listener asks for
 * the next page when the last row is visible. The mIsLoadingMore flag, shared by that listener and
 * the callbacks, keeps one request in flight and stops paging after a short page. Tapping a row
 * opens the order detail screen for its oid.
 */
package com.landaren.jike.ui.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.order.OrderListAdapter;
import com.landaren.jike.domain.order.OrderRepository;
import com.landaren.jike.domain.order.local.OrderLocalDataSource;
import com.landaren.jike.domain.order.model.OrderSlide;
import com.landaren.jike.domain.order.remote.OrderRemoteDataSource;
import com.landaren.jike.presenter.order.OrderListPresenter;
import com.landaren.jike.ui.order.OrderListContract;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;

import java.util.List;

public class OrderHistoryFragment extends Fragment implements OrderListContract.View {
    private OrderListPresenter mPresenter;
    private OrderListAdapter mAdapter;
    private ListView mListView;
    /**
     * While true, no further page is requested. It is set before each request and after a short
     * page.
     */
    private boolean mIsLoadingMore;
    private RelativeLayout iv_empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_order, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_empty = (RelativeLayout) view.findViewById(R.id.task_empty_view);
        mListView = (ListView) view.findViewById(R.id.lv_service);
        mAdapter = new OrderListAdapter(getActivity(), R.layout.item_order);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter holding OrderSlide items.
                OrderSlide item = (OrderSlide) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("oid", item.oid);
                getActivity().startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only once scrolling settles or flings, not during a touch
                // drag.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // With 20 rows loaded and row 19 visible, the flag is raised before the
                    // request, so a second idle event cannot ask for the same page twice.
                    if (mListView.getLastVisiblePosition() == mAdapter.getCount() - 1 && !mIsLoadingMore) {
                        mIsLoadingMore = true;
                        // The offset is the number of rows already loaded, so the next page starts
                        // right after them.
                        mPresenter.getHistoryList(mAdapter.getCount(), 20);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Built after the listeners are set and before the first request, which uses it.
        mPresenter = new OrderListPresenter(getActivity(), this, mListView, OrderRepository.getInstance(OrderRemoteDataSource.getInstance(), OrderLocalDataSource.getInstance()));
        mPresenter.getHistoryList(0, 20);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    @Override
    public void showPendingList(List<OrderSlide> orderSlideList) {
    }

    @Override
    public void showHistoryList(List<OrderSlide> orderSlideList) {
        // A short first page means there is nothing more to load
        if (orderSlideList == null || orderSlideList.size() < 20) {
            // The flag is only raised here, never cleared: a page of 12 rows stops paging, while a
            // full 20 leaves it free.
            mIsLoadingMore = true;
        }
        mAdapter.putItems(orderSlideList);
    }

    @Override
    public void showPendingMore(List<OrderSlide> orderSlideList) {
    }

    @Override
    public void showHistoryListMore(List<OrderSlide> orderSlideList) {
        // Clears the flag only for a full page: 20 rows allow another request, while 7 rows stop
        // paging.
        mIsLoadingMore = orderSlideList == null || orderSlideList.size() < 20;
        mAdapter.addItems(orderSlideList);
    }

    @Override
    public void showEmpty() {
        iv_empty.setVisibility(View.VISIBLE);
        // Nothing in this class makes the list visible again once it is hidden.
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(@NonNull OrderListContract.Presenter presenter) {
    }
}
