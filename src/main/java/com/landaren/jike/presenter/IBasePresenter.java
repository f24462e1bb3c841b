/*
 * Start and stop pair; AddressListPresenter loads on subscribe and cancels on unsubscribe.
 */
package com.landaren.jike.presenter;

public interface IBasePresenter {
    void subscribe();

    void unsubscribe();
}
