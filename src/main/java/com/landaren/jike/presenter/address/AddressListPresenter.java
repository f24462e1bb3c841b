/*
 * Loads addresses through an AddressDataSource on a new thread and hands results to the address
 * view on the main thread. The view's page decides whether the list is displayed or instead leads
 * to address creation or an sid lookup. The last loaded list is kept so a later sid result can be
 * paired with it. Load and sid-lookup subscriptions are collected so unsubscribe cancels them,
 * while deletions are not collected.
 */
package com.landaren.jike.presenter.address;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.address.AddressDataSource;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.address.list.AddressListContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddressListPresenter extends BasePresenter implements AddressListContract.Presenter {

    private AddressDataSource mAddressData;
    private AddressListContract.View mAddressView;
    /**
     * The list from the last completed getAddressList; it becomes null when a response carries a
     * null list.
     */
    private List<Address> mAllList = new ArrayList<>();
    /**
     * Lets the automatic jump to address creation happen at most once per presenter, so later
     * empty loads ask for the sid lookup instead.
     */
    private boolean mTurnToCreate = true;

    /**
     * CompositeSubscription.clear in unsubscribe cancels the held subscriptions but leaves the
     * composite usable for a later subscribe.
     */
    private CompositeSubscription mCompositeSubscription;

    public AddressListPresenter(Context context, View decodeView, AddressDataSource addressDataSource, AddressListContract.View addressView) {
        super(context, decodeView);
        mAddressData = addressDataSource;
        mAddressView = addressView;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void subscribe() {
        long updatedAt = AppConfig.getInstance().getAddressUpDate();
        getAddressList(updatedAt);
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getAddressList(long uat) {
        Subscription subscription = mAddressData
                .getAddresses(uat).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {


                        // Each failure is logged, passed to HttpErrorUtil by message, and shown in
                        // a snackbar on the root view.
                        Logger.e(e.getMessage());

                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(AddressList addresses) {
                        mAllList = addresses.list;
                        // On the order page the list is not displayed. Example: no uid, zero
                        // addresses and the flag still set opens creation and clears the flag; a
                        // second empty load then asks the view for the sid lookup.
                        if (mAddressView.getWhichPage().equals("orderPage")) {
                            if (AppConfig.getInstance().getUid() == null && (addresses.list == null || addresses.list.size() < 1) && mTurnToCreate) {
                                mAddressView.startCreateAddress();
                                mTurnToCreate = false;
                            } else {
                                mAddressView.getAddressBySid();
                            }
                        } else {
                            mAddressView.putItems(addresses.list);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onBackPressed() {
        mAddressView.finishAcitivity();
    }

    @Override
    public void createAddress() {
        mAddressView.startCreateAddress();
    }

    @Override
    public void deleteAddress(@NonNull final Address address) {

        // Not added to mCompositeSubscription, so unsubscribe does not cancel a pending delete,
        // and its result can still reach the view.
        mAddressData.deleteAddress(address.getAid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());

                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // The item leaves the view only after the data source emits, using the
                        // caller's Address object; mAllList is not changed.
                        mAddressView.deleteItem(address);
                    }
                });
    }

    @Override
    public void getAddressBySid(String sid) {
        Subscription subscription = mAddressData
                .getAddressBySid(sid).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressList>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {

                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());

                        Logger.e(e.getMessage());

                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(AddressList addressList) {
                        // Passes the sid matches together with the last loaded list; before any
                        // load completes, that is the initial empty list.
                        mAddressView.setAddressListBySid(addressList.list, mAllList);
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
