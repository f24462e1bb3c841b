/*
 * Drives a user's service-provider page from a uid that the view supplies. subscribe starts two
 * independent requests, one for the user and one for their list of services. Each request reports
 * its own completion, so the view can end its loading state on success or error. The user response
 * decides the verification data, comment section, profile fields, contact buttons and collected
 * state. Collect and uncollect calls only report success or show the error, and every request
 * shares one CompositeSubscription that unsubscribe clears.
 */
package com.landaren.jike.presenter.person;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.account.AccountDataSource;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.service.ServiceDetailDataSource;
import com.landaren.jike.domain.service.model.ServiceList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.person.serverperson.ServerPersonContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 服务者个人界面
 */

public class ServicePersonPresenter extends BasePresenter implements ServerPersonContract.Presenter {

    private AccountDataSource mAccountRepository;
    private ServiceDetailDataSource mServiceRepository;
    private CompositeSubscription mCompositeSubscription;
    private ServerPersonContract.View mPersonView;

    public ServicePersonPresenter(@NonNull Context context,
                                  @NonNull View decorView,
                                  @NonNull AccountDataSource repository,
                                  @NonNull ServiceDetailDataSource serviceDetailDataSource,
                                  @NonNull ServerPersonContract.View view) {
        super(context, decorView);
        this.mAccountRepository = repository;
        this.mServiceRepository = serviceDetailDataSource;
        this.mPersonView = view;
        this.mCompositeSubscription = new CompositeSubscription();
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // A null uid means nothing is loaded. The two requests are not ordered relative to each
        // other, so either may finish first.
        String uid = mPersonView.getUid();
        if (uid != null) {
            getPerson(uid);
            getServiceDetails(uid);
        }
    }

    @Override
    public void unsubscribe() {
        // Cancels both loading requests and any collect call still in flight; the composite can
        // take new requests afterwards.
        mCompositeSubscription.clear();
    }

    @Override
    public void getPerson(String uid) {
        Subscription subscription = mAccountRepository.getServeUser(uid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        Logger.e("getPerson: " + e.getMessage());
                        // Completion is also signalled on error, so the view's loading state does
                        // not stay waiting after a failed request.
                        mPersonView.onLoadPersonComplete();
                    }

                    @Override
                    public void onNext(User account) {
                        // Signalled first, before any field is filled in.
                        mPersonView.onLoadPersonComplete();

                        // The whole user object is handed to the view as well, besides the
                        // individual fields pushed below.
                        mPersonView.setAccount(account);

                        // 个人基本信息
                        mPersonView.setVerifier(account.getVerifs());
                        // A null list and an empty list both show the empty-comment view. Any list
                        // with one or more entries passes the whole user on to build the comments.
                        if (account.getComments() == null || account.getComments().size() < 1) {
                            mPersonView.setNoCommentView();
                        } else {
                            mPersonView.setCommentView(account);
                        }
                        Profile profile = account.getProfile();
                        if (profile != null) {
                            mPersonView.showConver(profile.getCover());
                            mPersonView.showAvatar(profile.getAvatar());
                            mPersonView.showName(profile.getNickname());
                            mPersonView.showCompany(profile.getCompany(), profile.getTitle());
                            mPersonView.showAddress(profile.getRegion());
                            mPersonView.showInfo(profile.getIntro());
                        }

                        // 联系按钮是否显示
                        if (account.get_msg() == 0 && account.get_call() == 0) {
                            mPersonView.setBottomLinear(false);
                        } else {
                            mPersonView.setBottomLinear(true);
                        }
                        mPersonView.showChatView(account.get_msg(), account.getUid());
                        mPersonView.showCallView(account.get_call(), account.getPhone(), account.getUid());

                        // 是否收藏
                        mPersonView.setCollectStatus(account.getCollected() == 1);

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onBackPressed() {
        mPersonView.finishActivity();
    }

    /**
     * 获取某个人的服务详情
     *
     * @param uid 用户id
     */
    @Override
    public void getServiceDetails(@NonNull String uid) {
        // The same uid as the user request is used. The result is a ServiceList whose list field
        // drives the services section.
        Subscription subscription = mServiceRepository.getServiceDetails(uid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServiceList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        Logger.e("getServiceDetails: " + e.getMessage());
                        // Completion is signalled on the error path too, matching getPerson, so
                        // the service loading state ends either way.
                        mPersonView.onLoadServiceComplete();
                    }

                    @Override
                    public void onNext(ServiceList serviceDetails) {
                        mPersonView.onLoadServiceComplete();
                        // A null list and an empty list both hide the services section. The list
                        // is still passed to putItems afterwards, even when it is null.
                        if (serviceDetails.list != null && serviceDetails.list.size() > 0) {
                            mPersonView.isShowMyServices(View.VISIBLE);
                        } else {
                            mPersonView.isShowMyServices(View.GONE);
                        }
                        mPersonView.putItems(serviceDetails.list);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 收藏该用户
     *
     * @param uid
     */
    @Override
    public void postCollectUser(@NonNull String uid) {
        Subscription subscribe = mAccountRepository.postCollectUser(uid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the loading requests, failures here are only shown in a snackbar.
                        // They are not passed to HttpErrorUtil or logged, and no view callback
                        // runs.
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // Only the view's callback runs on success. This presenter keeps no
                        // collected flag of its own; the string result is ignored.
                        mPersonView.onCollectSuccess();
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    /**
     * 取消收藏用户
     *
     * @param uid
     */
    @Override
    public void deleteCollectUser(@NonNull String uid) {
        Subscription subscribe = mAccountRepository.deleteCollectUser(uid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Handled the same way as a failed collect: only a snackbar message, with
                        // no view callback.
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // As with collecting, the string result is ignored, and the view alone is
                        // told the user was removed from the collection.
                        mPersonView.onDeleteCollectSuccess();
                    }
                });
        mCompositeSubscription.add(subscribe);
    }
}
