/*
 * Defines how a view and a presenter pair up for a user's orders. The view shows the current order
 * list, a first or further page of order history, and an empty state. The presenter fetches
 * history by offset and limit, or fetches the current list.
 */
package com.landaren.jike.ui.order;

import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface MineOrdersContract {
    interface View extends IBaseView<MineOrdersContract.Presenter> {

        void showHistoryList(OrderSlideList historyList);

        void showHistoryListMore(OrderSlideList orderSlideList);

        void showNowList(OrderSlideList nowList);

        void showEmptyView(boolean isEmpty);
    }

    interface Presenter extends IBasePresenter {

        void getOrderSlideListHistory(int offset, int limit, boolean first);

        void getOrderSlideListNow();
    }
}
