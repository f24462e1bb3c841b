/*
 * Contract for the title bar view, which is driven by the shared map presenter.
 */
package com.landaren.jike.ui.address.map;

import com.landaren.jike.ui.IBaseView;

public interface AddressTitleContract {
    interface View extends IBaseView<MapContract.Presenter> {}
}
