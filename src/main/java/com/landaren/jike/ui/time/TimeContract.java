/*
 * Pairs the time page's view and presenter. The presenter fetches time slots for an id, and the
 * view receives them, one entry per day.
 */
package com.landaren.jike.ui.time;

import com.landaren.jike.domain.time.model.TimeSlot;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 时间选择页面与业务层和主界面的交互接口
 */
public interface TimeContract {
    interface View extends IBaseView<Presenter> {
        void showTimeSlots(List<TimeSlot> timeSlots);
    }

    interface Presenter extends IBasePresenter {
        void getTimeSlots(String sid);
    }
}
