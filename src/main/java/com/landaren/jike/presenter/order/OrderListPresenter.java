/*
 * Loads one page of business orders, either "pending" or "history", and hands it to the view. skip
 * decides how a page is used. Any non-zero skip is appended as it stands, while skip 0 is a first
 * page that is shown only if it has items and otherwise triggers showEmpty. Requests run on a new
 * thread, answer on the main thread and are gathered in one CompositeSubscription that unsubscribe
 * clears.
 */
package com.landaren.jike.presenter.order;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.order.OrderDataSource;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.order.OrderListContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderListPresenter extends BasePresenter implements OrderListContract.Presenter {

  private final OrderDataSource mOrderDataSource;
  private final OrderListContract.View mOrderListView;
  private final CompositeSubscription mCompositeSubscription;

  public OrderListPresenter(Context context, OrderListContract.View orderListView, View decorView,
      OrderDataSource orderDataSource) {
    super(context, decorView);
    mOrderDataSource = orderDataSource;
    mOrderListView = orderListView;
    mCompositeSubscription = new CompositeSubscription();
  }

  @Override public void subscribe() {

  }

  @Override public void unsubscribe() {
    // clear cancels any pending page requests while keeping the composite usable for later ones.
    mCompositeSubscription.clear();
  }

  /**
   * skip and limit are passed with "pending"; skip also decides below whether the page is appended
   * or shown as the whole list.
   */
  @Override public void getPendingList(final int skip, final int limit) {
    Subscription subscription =
        mOrderDataSource.getOrderBusinessList("pending", skip, limit)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<OrderSlideList>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {
                HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
              }

              @Override public void onNext(OrderSlideList orderSlideList) {
                // Example: skip 20 goes to showPendingMore even when the page is empty, and the
                // empty view is never chosen for a later page.
                if (skip != 0) {
                  mOrderListView.showPendingMore(orderSlideList.list);
                } else {
                  // A first page with no items, or a null list, shows the shared empty view
                  // instead of the list.
                  if (orderSlideList.list != null && orderSlideList.list.size() >= 1) {
                    mOrderListView.showPendingList(orderSlideList.list);
                  } else {
                    mOrderListView.showEmpty();
                  }
                }
              }
            });
    mCompositeSubscription.add(subscription);
  }

  /**
   * Same flow as the pending list, with "history" and the history view methods; both lists share
   * showEmpty.
   */
  @Override public void getHistoryList(final int skip, final int limit) {
    Subscription subscription =
        mOrderDataSource.getOrderBusinessList("history", skip, limit)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<OrderSlideList>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {
                // The error text goes to HttpErrorUtil with the context and is then shown
                // unchanged in a snackbar on the decor view.
                HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
              }

              @Override public void onNext(OrderSlideList orderSlideList) {
                if (skip != 0) {
                  mOrderListView.showHistoryListMore(orderSlideList.list);
                } else {
                  if (orderSlideList.list != null && orderSlideList.list.size() >= 1) {
                    mOrderListView.showHistoryList(orderSlideList.list);
                  }else {
                    mOrderListView.showEmpty();
                  }
                }
              }
            });
    mCompositeSubscription.add(subscription);
  }
}
