/*
 * Loads pages of comments, either for a user id or for a service id, and feeds them to
 * CommentListContract.View. Each request runs on a new thread through CommentListDataSource and
 * returns on the main thread. There the view's loading indicator is hidden whether the call
 * succeeds or fails. The first-page methods ask for offset "0" and size "20" and call
 * setCommentList; the More variants take the caller's skip and limit strings and call
 * setCommentListMore. All subscriptions share one CompositeSubscription, which unsubscribe clears.
 */
package com.landaren.jike.presenter.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.comment.commentlist.CommentListDataSource;
import com.landaren.jike.domain.comment.commentlist.model.CommentListBean;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.comment.CommentListContract;
import com.landaren.jike.util.SnackbarUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CommentListPresenter extends BasePresenter implements CommentListContract.Presenter{

    private final CommentListDataSource mCommentDataSource;
    private final CommentListContract.View mCommentView;
    /**
     * Holds every pending comment request so a single clear cancels them all.
     */
    private final CompositeSubscription mCompositeSubscription;

    public CommentListPresenter(@NonNull Context context,@NonNull CommentListContract.View commentView,
                                @NonNull CommentListDataSource commentDataSource,@NonNull View dectorView) {
        super(context,dectorView);
        mCommentView = commentView;
        mCommentDataSource = commentDataSource;
        // Registers this presenter with the view so the view can trigger loads.
        mCommentView.setPresenter(this);
        mCompositeSubscription = new CompositeSubscription();
    }



    /**
     * Loading starts only through the getCommentList methods, not here.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear keeps the composite reusable, so loads can start again afterwards.
        mCompositeSubscription.clear();
    }


    /**
     * Loads a user's first page. Offset and page size are fixed as the strings "0" and "20", so
     * callers cannot change the size of the first page.
     */
    @Override
    public void getCommentListByUid(String uid) {
        Subscription subscription = mCommentDataSource.getCommentList(uid,"0","20")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading indicator is hidden before the message is shown, so a failed
                        // request does not leave the screen loading. Errors here go only to the
                        // snackbar, with no error-code check.
                        mCommentView.hideLoading();
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CommentListBean commentList) {
                        mCommentView.hideLoading();
                        // A null or empty list leaves the comments on screen untouched, and only
                        // the loading indicator is hidden. For example, after a first page of 20,
                        // a response with 0 items keeps those 20 shown.
                        if(commentList.list != null && commentList.list.size() >0){
                            mCommentView.setCommentList(commentList.list);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Fetches a later page for a user with a caller-supplied offset and size. For example, skip
     * "20" and limit "20" ask for the second page of twenty; the result goes to
     * setCommentListMore.
     */
    @Override
    public void getCommentListByUidMore(String uid, String skip, String limit) {
        Subscription subscription = mCommentDataSource.getCommentList(uid,skip,limit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mCommentView.hideLoading();
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CommentListBean commentList) {
                        mCommentView.hideLoading();
                        // The empty check matches the first page, so an empty later page passes
                        // nothing to the view.
                        if(commentList.list != null && commentList.list.size() >0){
                            mCommentView.setCommentListMore(commentList.list);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Works like the user's first page, but queries by service id through getCommentListBySid,
     * again with the fixed "0" and "20".
     */
    @Override
    public void getCommentListBySid(String sid) {
        Subscription subscription = mCommentDataSource.getCommentListBySid(sid,"0","20")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mCommentView.hideLoading();
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CommentListBean commentList) {
                        mCommentView.hideLoading();
                        if(commentList.list != null && commentList.list.size() >0){
                            mCommentView.setCommentList(commentList.list);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Loads later pages of a service's comments, pairing with getCommentListBySid the same way the
     * uid variants pair.
     */
    @Override
    public void getCommentListBySidMore(String sid, String skip, String limit) {
        Subscription subscription = mCommentDataSource.getCommentListBySid(sid,skip,limit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mCommentView.hideLoading();
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CommentListBean commentList) {
                        mCommentView.hideLoading();
                        if(commentList.list != null && commentList.list.size() >0){
                            mCommentView.setCommentListMore(commentList.list);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
