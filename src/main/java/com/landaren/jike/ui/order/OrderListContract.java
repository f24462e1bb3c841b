/*
 * Defines the order list as a view and presenter pair. The presenter loads pending or history
 * orders by offset and limit. For either list, the view takes a first page, a following page or an
 * empty state.
 */
package com.landaren.jike.ui.order;

import com.landaren.jike.domain.order.model.OrderSlide;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface OrderListContract {

    interface View extends IBaseView<Presenter> {

        void showPendingList(List<OrderSlide> orderSlideList);

        void showHistoryList(List<OrderSlide> orderSlideList);

        void showPendingMore(List<OrderSlide> orderSlideList);

        void showHistoryListMore(List<OrderSlide> orderSlideList);

        void showEmpty();
    }

    interface Presenter extends IBasePresenter {

        void getHistoryList(int offset, int limit);

        void getPendingList(int offset, int limit);
    }
}
