/*
 * Declares the presenter and view pair for the collections screen. The presenter pages through and
 * deletes collected services and users. The view receives first pages, further pages and delete
 * confirmations for each kind.
 */
package com.landaren.jike.ui.collect;

import com.landaren.jike.domain.collect.model.CollectServiceBean;
import com.landaren.jike.domain.collect.model.CollectUserBean;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface CollectContract {

    interface Presenter extends IBasePresenter {
        /**
         * start is an offset and limit a page size; CollectActivity passes 0 and 20 for a fresh
         * load.
         */
        void getCollectServiceList(int start, int limit);

        void getCollectUserList(int start, int limit);

        void deleteCollectService(String sid);

        void deleteCollectUser(String uid);
    }

    interface View extends IBaseView<Presenter> {
        void setCollectServiceList(List<CollectServiceBean> collectService);

        void setCollectSupplierList(List<CollectUserBean> collectUser);

        /**
         * The More variants carry a further page to append, while the plain setters carry a first
         * page.
         */
        void setCollectServiceListMore(List<CollectServiceBean> collectService);

        void setCollectSupplierListMore(List<CollectUserBean> collectUser);

        /**
         * Reports the id that was deleted, so the view can find the matching row.
         */
        void onDeleteServiceSuccess(String sid);

        void onDeleteSupplierSuccess(String uid);
    }
}
