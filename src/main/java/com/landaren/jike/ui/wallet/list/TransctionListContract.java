package com.landaren.jike.ui.wallet.list;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.pay.data.Transaction;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface TransctionListContract {
    interface Presenter extends IBasePresenter{
        /**
         * The activity passes LIMIT as limit and 0 as uat for the first page.
         */
        void getBusinessList(int limit,long uat);
        /**
         * skip is the number of rows already shown, and limit is the page size.
         */
        void loadMoreBusiness(int skip,int limit,long uat);
        void onItemClick(Transaction t);
    }
    interface View extends IBaseView<TransctionListContract.Presenter>{
        void putItems(@NonNull List<Transaction>transactions);
        void addItems(@NonNull List<Transaction>transactions);
        void isLoadMore(boolean isLoadMore);
        void startTransactionDetail(@NonNull String id);
    }
}
