package com.landaren.jike.ui.business;

import com.landaren.jike.domain.business.model.Block;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 生意界面
 */
public interface BusinessContract {
    interface Presenter extends IBasePresenter {
        void getGeneral();
    }

    interface View extends IBaseView<Presenter> {
        /**
         * blocks may be null or empty.
         */
        void setText(String orderText, String serverText, String infoText, String realText, String certificateText, List<Block> blocks);

        void turnToOpenBusiness();
    }
}
