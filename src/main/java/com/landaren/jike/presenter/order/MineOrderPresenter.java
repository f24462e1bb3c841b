/*
 * Loads the user's current and history order lists and decides when the shared empty view appears.
 * Both requests run on a new thread and report on the main thread. Each one records that it has
 * answered and keeps its list, so whichever arrives second can take the other into account. The
 * history list also supports paging. All subscriptions go into one CompositeSubscription, which
 * unsubscribe clears.
 */
package com.landaren.jike.presenter.order;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.order.OrderDataSource;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.order.MineOrdersContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MineOrderPresenter extends BasePresenter implements MineOrdersContract.Presenter {

  private final OrderDataSource mOrderDataSource;
  private final MineOrdersContract.View mMineOrdersView;
  private final CompositeSubscription mCompositeSubscription;

  /**
   * Last current and history lists, read by the other request's callback to decide whether
   * everything is empty.
   */
  private OrderSlideList mNowList;
  private OrderSlideList mHistoryList;
  /**
   * True once the matching request has delivered a result; until then the other list never shows
   * the empty view.
   */
  private boolean hasSendNow = false;
  private boolean hasSendHistory = false;

  public MineOrderPresenter(Context context, OrderDataSource orderDataSource,
      MineOrdersContract.View view, View decorView) {
    super(context, decorView);
    mOrderDataSource = orderDataSource;
    mMineOrdersView = view;
    mCompositeSubscription = new CompositeSubscription();
  }

  @Override public void subscribe() {
    Logger.i("subscribe");
  }

  @Override public void unsubscribe() {
    Logger.i("unsubscribe");
    // clear cancels pending requests but leaves the composite usable, so later requests can still
    // be added.
    mCompositeSubscription.clear();
  }

  /**
   * hasClickMore marks a paging request whose page is appended rather than shown as the whole
   * list.
   */
  @Override public void getOrderSlideListHistory(int skip, int limit, final boolean
      hasClickMore) {
    Subscription subscription =
        mOrderDataSource.getOrderSlideList("history", skip, limit)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OrderSlideList>
                () {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {
                HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
              }

              @Override public void onNext(OrderSlideList orderSlideList) {
                // Set first, so a current-list answer arriving later counts history as loaded.
                hasSendHistory = true;
                // A first load always replaces mHistoryList, even with an empty or null result. A
                // paging request replaces it only when its page has items, so an empty page leaves
                // the earlier list in place.
                if (!hasClickMore || (orderSlideList != null && orderSlideList.list != null
                    && orderSlideList.list.size() > 0)) {
                  mHistoryList = orderSlideList;
                }
                if (hasClickMore) {
                  // A paged result is shown, and kept in mHistoryList, only when it holds items.
                  if (orderSlideList != null && orderSlideList.list.size() > 0) {
                    mMineOrdersView.showHistoryListMore(orderSlideList);
                  }
                } else {
                  // Empty view only once both lists are loaded and empty
                  if ((orderSlideList.list != null && orderSlideList.list.size() >= 1) ||((mNowList != null && mNowList.list != null && mNowList.list.size() >= 1)
                      ||(!hasSendNow))) {
                    mMineOrdersView.showEmptyView(false);
                    mMineOrdersView.showHistoryList(orderSlideList);
                  } else {
                    mMineOrdersView.showEmptyView(true);
                  }
                }
              }
            });
    mCompositeSubscription.add(subscription);
  }

  /**
   * Fetches the current orders without paging parameters; its result always replaces mNowList.
   */
  @Override public void getOrderSlideListNow() {
    Subscription subscription =
        mOrderDataSource.getOrderSlideListNoParam()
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
                hasSendNow = true;
                mNowList = orderSlideList;
                // Mirrors the history rule: show the list unless it is empty and history has
                // already answered with no items.
                if ((orderSlideList.list != null && orderSlideList.list.size()>=1) ||
                    (mHistoryList!=null && mHistoryList.list != null && mHistoryList.list.size()>=1 ||(!hasSendHistory))) {
                  mMineOrdersView.showEmptyView(false);
                  mMineOrdersView.showNowList(orderSlideList);
                }else {
                  mMineOrdersView.showEmptyView(true);
                }
              }
            });
    mCompositeSubscription.add(subscription);
  }
}
