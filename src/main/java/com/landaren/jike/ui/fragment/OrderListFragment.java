/*
 * Shows the user's orders in two stacked lists inside one scrolling parent: current orders on top,
 * and a paged history list below under a header that stays hidden until history arrives. initView
 * wires the views and builds a MineOrderPresenter over the order repository. It then asks the
 * presenter for the current list and for the first 20 history items, and the presenter answers
 * through the show* callbacks of MineOrdersContract.View. Reaching the bottom of the scroll view
 * requests the next history page, and a flag keeps only one such request outstanding at a time.
 * Tapping a row opens that order's detail screen.
 */
package com.landaren.jike.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.order.OrderListAdapter;
import com.landaren.jike.domain.order.OrderRepository;
import com.landaren.jike.domain.order.local.OrderLocalDataSource;
import com.landaren.jike.domain.order.model.OrderSlide;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.domain.order.remote.OrderRemoteDataSource;
import com.landaren.jike.presenter.order.MineOrderPresenter;
import com.landaren.jike.ui.order.MineOrdersContract;
import com.landaren.jike.ui.order.detail.OrderDetailActivity;
import com.landaren.jike.view.FixListView;
import com.landaren.jike.view.JiKeScrollView;

public class OrderListFragment extends BaseFragment implements MineOrdersContract.View {

    private RelativeLayout mEmptyView;
    private JiKeScrollView mParentView;
    private LinearLayout ll_content;
    private FixListView mNowOrderListView;
    private FixListView mHistoryListView;

    private OrderListAdapter mNowOrderAdapter;
    private OrderListAdapter mHistoryAdapter;

    private LinearLayout mHistoryHead;

    /**
     * Built in initView rather than received through setPresenter, so onResume and onPause rely on
     * initView having run before them.
     */
    private MineOrderPresenter mMineOrderPresenter;
    /**
     * True if more pages should load.
     */
    private boolean mIsLoadMoreEnable = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.task_list_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMineOrderPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMineOrderPresenter.unsubscribe();
    }

    /**
     * The given presenter is not kept; this fragment creates its own in initView.
     */
    @Override
    public void setPresenter(@NonNull MineOrdersContract.Presenter presenter) {

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mParentView = (JiKeScrollView) view.findViewById(R.id.task_list_layout);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        mNowOrderListView = (FixListView) view.findViewById(R.id.task_list_view);
        mHistoryListView = (FixListView) view.findViewById(R.id.history_list_view);
        // Inflated without a parent because addHeaderView attaches it to the history list; it
        // starts hidden so that an empty history shows no heading.
        mHistoryHead = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.history_task_head, null);
        ((TextView) mHistoryHead.findViewById(R.id.history_text)).setText("历史订单");
        mEmptyView = (RelativeLayout) view.findViewById(R.id.task_empty_view);
        ((TextView) view.findViewById(R.id.tv_empty)).setText("还没有订单");
        mHistoryHead.setVisibility(View.GONE);
        // A header added this way sits at position 0, and ListView returns null as its item, which
        // the click handler's null check then skips.
        mHistoryListView.addHeaderView(mHistoryHead);
        mHistoryListView.setHeaderDividersEnabled(false);

        mNowOrderAdapter = new OrderListAdapter(mContext, R.layout.item_order);
        mNowOrderListView.setAdapter(mNowOrderAdapter);
        mHistoryAdapter = new OrderListAdapter(mContext, R.layout.item_order);
        mHistoryListView.setAdapter(mHistoryAdapter);

        mNowOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderSlide orderSlide = (OrderSlide) parent.getItemAtPosition(position);
                // Skips rows with no item or no order id, such as the history header, so the
                // detail screen is only opened with an id.
                if (orderSlide != null && orderSlide.oid != null) {
                    startOrderDetail(orderSlide.oid);
                }
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderSlide orderSlide = (OrderSlide) parent.getItemAtPosition(position);
                if (orderSlide != null && orderSlide.oid != null) {
                    startOrderDetail(orderSlide.oid);
                }
            }
        });
        mParentView.setOnBottomListener(new JiKeScrollView.OnBottomListener() {
            @Override
            public void onBottom() {
                // The flag is cleared before the call so that further bottom events during the
                // request send nothing; showHistoryList or showHistoryListMore sets it again.
                if (mIsLoadMoreEnable) {
                    mIsLoadMoreEnable = false;
                    // Skips the orders already loaded. For example, after one page of 20 items
                    // the next request asks for 20 starting at the 21st.
                    mMineOrderPresenter.getOrderSlideListHistory(mHistoryAdapter.getList().size(), 20, true);
                }
            }
        });

        // Created after the listeners are set, which only reach it once an event fires.
        mMineOrderPresenter = new MineOrderPresenter(mContext,
                OrderRepository.getInstance(OrderRemoteDataSource.getInstance(), OrderLocalDataSource.getInstance()),
                this, mParentView);
        mMineOrderPresenter.getOrderSlideListNow();
        // First history page starts at offset 0 with 20 items; later pages come from onBottom.
        mMineOrderPresenter.getOrderSlideListHistory(0, 20, false);
    }

    @Override
    public void showEmptyView(boolean isShow) {
        if (isShow) {
            mEmptyView.setVisibility(View.VISIBLE);
            mParentView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNowList(OrderSlideList nowList) {
        mNowOrderAdapter.putItems(nowList.list);
    }

    @Override
    public void showHistoryList(OrderSlideList historyList) {
        // A page of 20 or more means another page may exist: 20 items turns loading back on, while
        // 12 leaves it off, so reaching the bottom sends no more requests.
        mIsLoadMoreEnable = historyList.list != null && historyList.list.size() >= 20;
        mHistoryAdapter.putItems(historyList.list);
        if (null != historyList && historyList.list != null && historyList.list.size() > 0) {
            // The header is shown once history holds at least one item and is not hidden again
            // here.
            mHistoryHead.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showHistoryListMore(OrderSlideList moreList) {
        // Same page-size rule as the first page; for example, a 20-item page followed by 7 items
        // stops further requests after the second page.
        mIsLoadMoreEnable = moreList.list != null && moreList.list.size() >= 20;
        mHistoryAdapter.addItems(moreList.list);
    }

    private void startOrderDetail(String oid) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("oid", oid);
        mContext.startActivity(intent);
    }
}
