/*
 * Contract for the keyword result list, which the shared map presenter fills with places or
 * empties.
 */
package com.landaren.jike.ui.address.map;

import com.amap.api.services.core.PoiItem;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface PoiKeyListContract {
    interface View extends IBaseView<MapContract.Presenter> {
        void putItems(List<PoiItem> poiItems);

        void clear();
    }
}
