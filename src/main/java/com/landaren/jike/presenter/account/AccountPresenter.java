/*
 * Presenter with only a constructor, which ignores its context and holds no state.
 */
package com.landaren.jike.presenter.account;

import android.content.Context;

public class AccountPresenter {
    public AccountPresenter(Context context) {
    }
}
