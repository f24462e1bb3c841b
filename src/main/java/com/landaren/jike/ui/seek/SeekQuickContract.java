/*
 * The view side of the quick-order screen: setters that fill in the item's title, price, unit, tag
 * chips, property rows and supplier list, plus switches for the loading state and the supplier
 * list's visibility.
 */
package com.landaren.jike.ui.seek;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Suppliers;

import java.util.List;

public interface SeekQuickContract {


    interface View {

        void setTitle(@NonNull String title);

        void setPrice(@NonNull String price);

        void setUnit(@NonNull String unit);

        void setTags(@NonNull List<String> tags);

        /**
         * Marks the tag whose text equals which as selected, if it is among the current tags.
         */
        void setSelect(String which);

        void setSuppliersTitle(@NonNull String name, @NonNull String imgUrl);

        //属性的集合
        void putPropItems(@NonNull List<Quicks.OptionsBean.PropsBean> props);

        void putSuppliersItems(@NonNull List<Suppliers> suppliers);

        void showLoading();

        void hideLoading();

        void showSuppliers();

        void hideSuppliers();

    }


}
