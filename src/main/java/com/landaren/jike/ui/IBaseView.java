/*
 * Generic view contract: a view receives its presenter, of type T, through setPresenter.
 */
package com.landaren.jike.ui;

import android.support.annotation.NonNull;

public interface IBaseView <T>{
    void setPresenter(@NonNull T presenter);
}
