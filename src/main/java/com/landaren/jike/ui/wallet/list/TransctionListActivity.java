/*
 * Shows the user's transactions as a paged list that grows as the user scrolls. onCreate builds
 * the presenter over the pay repository, which combines the remote and local sources, then builds
 * the adapter and title and calls initView. initView binds the list, requests the first page and
 * attaches a LoadMoreHandler that asks for later pages. The presenter calls back through putItems,
 * addItems and isLoadMore to fill the list and switch load-more on or off. Taps go through the
 * presenter, which calls startTransactionDetail to open the detail screen, and the presenter is
 * subscribed only between onResume and onPause.
 */
package com.landaren.jike.ui.wallet.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.transction.TransctionAdapter;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Transaction;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.handler.LoadMoreHandler;
import com.landaren.jike.presenter.wallet.TransctionListPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.wallet.detail.TransctionDetailActivity;

import java.util.List;

public class TransctionListActivity extends BaseActivity implements TransctionListContract.View {

    /**
     * Page size, used both for the first request and for every load-more request.
     */
    private static final int LIMIT = 10;
    private TransctionListContract.Presenter mPresenter;
    private TransctionAdapter mAdapter;
    private ListView mTransctionListView;
    private LoadMoreHandler mLoadMoreHandler;
    private RelativeLayout mTitleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transction_list);
        // The presenter is created here rather than handed in through setPresenter, so this field
        // is its only reference.
        mPresenter = new TransctionListPresenter(this, mDecorView, PayRepository.getInstance(PayRemoteDataSource.getInstance(),
                PayLocalDataSource.getInstance()), this);
        mAdapter = new TransctionAdapter(mContext, R.layout.transction_item);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_view);
        setNormalTitle(mTitleLayout, "交易明细");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    /**
     * Left empty because onCreate builds and stores the presenter itself.
     */
    @Override
    public void setPresenter(@NonNull TransctionListContract.Presenter presenter) {

    }

    @Override
    public void putItems(@NonNull List<Transaction> transactions) {
        mAdapter.putItems(transactions);
    }

    @Override
    public void addItems(@NonNull List<Transaction> transactions) {
        mAdapter.addItems(transactions);
    }

    @Override
    public void isLoadMore(boolean isLoadMore) {
        // Called by the presenter to tell the scroll handler whether another page may be
        // requested.
        mLoadMoreHandler.setIsLoadMore(isLoadMore);
    }

    @Override
    public void startTransactionDetail(@NonNull String id) {
        Intent intent = new Intent(TransctionListActivity.this, TransctionDetailActivity.class);
        intent.putExtra("transction_number",id);
        startActivity(intent);
    }

    public void initView() {
        mTransctionListView = (ListView) findViewById(R.id.transction_list);
        mTransctionListView.setAdapter(mAdapter);
        mTransctionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter returning Transaction objects from
                // getItemAtPosition.
                Transaction transaction = (Transaction) parent.getItemAtPosition(position);
                mPresenter.onItemClick(transaction);
            }
        });
        // The first page is LIMIT rows with uat 0. Later pages come from the LoadMoreHandler
        // below, which skips the rows the adapter already holds.
        mPresenter.getBusinessList(LIMIT, 0);

        mLoadMoreHandler = new LoadMoreHandler(mTransctionListView, new LoadMoreHandler.LoadMoreListener() {
            @Override
            public void loadMore() {
                // Skips the rows already shown: with 10 rows shown, the next page starts at 10.
                mPresenter.loadMoreBusiness(mAdapter.getCount(), LIMIT, 0);
            }
        });
    }
}
