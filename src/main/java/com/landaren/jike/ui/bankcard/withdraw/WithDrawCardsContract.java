/*
 * Declares empty presenter and view contracts for the withdrawal card screen, adding nothing to
 * the base interfaces.
 */
package com.landaren.jike.ui.bankcard.withdraw;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface WithDrawCardsContract {
    interface Presenter extends IBasePresenter {

    }

    interface View extends IBaseView<Presenter> {

    }
}
