/*
 * Presents the account returned by the repository's getAccount on a personal centre page. On
 * subscribe it enables the edit entry and loads the account, then pushes the profile fields and
 * the account's creation time into the view. The presenter registers itself with the view in its
 * constructor. All requests are held in one CompositeSubscription that unsubscribe clears. Edit,
 * share and back actions are forwarded straight to the view.
 */
package com.landaren.jike.presenter.person;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.account.AccountDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.person.mycenter.MyCenterContract;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 个人中心
 */
public class PersonPresenter extends BasePresenter implements MyCenterContract.Presenter {

    private AccountDataSource mPersonRepository;
    private MyCenterContract.View mPersonView;
    private CompositeSubscription mCompositeSubscription;

    public PersonPresenter(@NonNull Context context, @NonNull View decorView,
                           @NonNull AccountDataSource repository, @NonNull MyCenterContract.View view) {
        super(context, decorView);
        this.mPersonRepository = repository;
        this.mPersonView = view;
        this.mCompositeSubscription = new CompositeSubscription();
        // Registering here means the view has its presenter as soon as construction finishes,
        // before subscribe is called.
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // Editing is enabled before the load starts, so the entry is available even if the request
        // fails.
        mPersonView.editPersonEnable(true);
        getPerson();
    }

    @Override
    public void unsubscribe() {
        // Cancels a pending account request, so no callback touches the view after it is gone. The
        // composite stays reusable for a later subscribe.
        mCompositeSubscription.clear();
    }

    @Override
    public void getPerson() {
        // The operator order differs from the other presenters, but the effect is the same.
        // subscribeOn moves the request to a new thread wherever it appears in the chain, and
        // observeOn delivers the results on the main thread.
        Subscription subscription = mPersonRepository.getAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Account>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is passed to HttpErrorUtil, shown in a snackbar and logged;
                        // the view keeps whatever it showed before.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(Account account) {
                        Profile profile = account.getProfile();
                        if (profile != null) {
                            mPersonView.showConver(profile.getCover());
                            mPersonView.showAvatar(profile.getAvatar());
                            mPersonView.showName(profile.getNickname());
                            mPersonView.showCompany(profile.getCompany(),profile.getTitle());
                            mPersonView.showAddress(profile.getRegion());
                            mPersonView.showInfo(profile.getIntro());
                        }
                        // Shown even when the profile is missing. The text is produced by
                        // DateUtil.showCommentTime from the account's getCreatedAt value.
                        mPersonView.showAddTime(DateUtil.showCommentTime(account.getCreatedAt()));
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    /**
     * 启动编辑个人信息
     */
    @Override
    public void editPerson() {
        mPersonView.startEditPerson();
    }

    /**
     * 启动分享界面
     */
    @Override
    public void shareperson() {
        mPersonView.startShare();
    }

    @Override
    public void onBackPressed() {
        mPersonView.finishActivity();
    }
}
