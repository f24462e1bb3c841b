/*
 * MVP contract between InputCardInfoActivity and its presenter: the activity sends the collected
 * card and identity parameters through Presenter, and the presenter controls the loading state,
 * the add button and the closing of the screen through View.
 */
package com.landaren.jike.ui.bankcard.addbankcard;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.HashMap;

public interface InputCardInfoContract {

    /**
     * The activity calls checkBankCardAndIdCard only after its own ID number and mobile checks
     * pass.
     */
    interface Presenter extends IBasePresenter{

        //检测银行卡是否正确
        void checkBankCardAndIdCard(@NonNull HashMap<String,Object> params);

        void onBack();
    }

    /**
     * Screen callbacks; enableAddButton is the only way back from the disabled state the activity
     * sets on submit.
     */
    interface View extends IBaseView<Presenter> {

        // 重新启用添加按钮
        void enableAddButton();

        //个别页面没有的显示单元
        void hasShowDate();

        //showLoadingDialog
        void showDialog();

        //完全绑定,关闭该Activity
        void finishActivity();


        /**
         * 如果是提现通道绑定银行卡,不显示card info name and id
         * */
        void hideCardInfo();
    }
}
