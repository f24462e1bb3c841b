/*
 * Sends a comment through the repository's observable on a new thread and handles the reply on the
 * main thread. Any emitted value tells the view it succeeded, and an error goes to HttpErrorUtil,
 * the log and a snackbar. The constructor registers the presenter with the view, and each post's
 * subscription is kept until unsubscribe.
 */
package com.landaren.jike.presenter.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.comment.CommentDataSource;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.comment.CommentContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter for the comment screen: posts the order's rating and comment.
 */
public class CommentPresenter extends BasePresenter implements CommentContract.Presenter {

    private CommentContract.View mCommentView;
    private CommentDataSource mCommentRepository;
    /**
     * Holds every postComment subscription; clear() in unsubscribe cancels them all but leaves the
     * composite usable, so a later post still works.
     */
    private CompositeSubscription mCompositeSubscription;

    public CommentPresenter(Context context, @NonNull CommentContract.View commentView,
                            @NonNull CommentDataSource commentRepository, View decorView) {
        super(context, decorView);
        mCommentView = commentView;
        mCommentRepository = commentRepository;
        mCompositeSubscription = new CompositeSubscription();
        mCommentView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void postComment(HashMap<String, Object> paramMap) {
        Subscription subscription = mCommentRepository.postComment(paramMap)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message is used both as the code to check and as the snackbar
                        // text.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        mCommentView.onSuccess();
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
