/*
 * Declares the view and presenter pair for the bank card list screen. The presenter loads cards or
 * withdrawal cards and reacts to the add-card tap, and it answers through the view's put methods
 * and turnToAddCard.
 */
package com.landaren.jike.ui.bankcard.bankcards;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.bankcard.data.BankCard;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface BankCardsContract {
    interface View extends IBaseView<Presenter>{
        void putBankCards(@NonNull List<BankCard> datas);
        void putBankCardsWithDraw(@NonNull List<BankCardWithDraw> datas);
        void turnToAddCard();
    }

    interface Presenter extends IBasePresenter{
        void getBankCards();
        void getBankCardsWithDraw();
        void onClickAddCard();

    }
}
