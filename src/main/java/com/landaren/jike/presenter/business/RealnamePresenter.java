/*
 * Drives real-name verification: a status code chooses the layout and tip, and for statuses 1 to 5
 * the stored name and ID number are fetched into the view. Front and back ID photos come from an
 * external picker. A click records which side is pending in mWhichPicture, and onActivityResult
 * decodes the returned path into a preview bitmap for that side. postUserIdCard validates the
 * input and posts the name and number, and only when that post emits a value does it start
 * upLoadImage. upLoadImage gets an upload token and sends both photos, and a shared counter waits
 * for two upload callbacks before ending the round.
 */
package com.landaren.jike.presenter.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.domain.business.BusinessDataSource;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.realname.RealnameContract;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 实名验证页面的Presenter
 */
public class RealnamePresenter extends BasePresenter implements RealnameContract.Presenter {

    /**
     * The preview bitmaps also gate submission: postUserIdCard refuses to post while either is
     * null.
     */
    private Bitmap mFrontBitmap;
    private Bitmap mReverseBitmap;
    private RealnameContract.View mRealnameView;
    private BusinessDataSource mDataSource;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Set by any failed upload in the current round and read when the second callback arrives.
     */
    private boolean isLoadFail = false;
    /**
     * Counts upload callbacks of either kind in the current round and is reset to 0 after the
     * second one.
     */
    private int mUpCount = 0;
    /**
     * 0 means no side is pending, 1 the front and 2 the back; it is set before the picker opens
     * and reset once a result is handled.
     */
    private int mWhichPicture = 0;
    private String mUid;             //用户id
    private ArrayList<String> mPaths;
    /**
     * Collects every path the picker returns; upLoadImage does nothing while it is empty.
     */
    private ArrayList<String> mAllPaths;
    private String mFrontPath;
    private String mBackPath;

    public RealnamePresenter(Context context, View decorView, BusinessRepository dataSource, RealnameContract.View view) {
        super(context, decorView);
        mDataSource = dataSource;
        mRealnameView = view;
        mCompositeSubscription = new CompositeSubscription();
        // Read once at construction and reused as the owner id for every upload.
        mUid = UserManager.getInstance().getUser().getUid();
        mAllPaths = new ArrayList<>();
        mRealnameView.setPresenter(this);
    }

    /**
     * Nothing is loaded here; data is requested through selectStyle.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void onBack() {
        mRealnameView.finishFragment();
    }

    @Override
    public void selectStyle(int statu) {
        // Example: status 4 shows the first layout, fetches the stored identity and shows the base
        // tip. Status 0 shows only the never-authenticated tip with no fetch, and any value
        // outside 0 to 5 leaves the view unchanged.
        if (statu == 0) {
            mRealnameView.showFirstStyle();
            mRealnameView.showNeverAuthTip();
        }
        if (statu == 1 || statu == 2 || statu == 4){
            mRealnameView.showFirstStyle();
            authenticationUser();
            mRealnameView.showBaseAuthTip();
        }
        if (statu == 3 || statu == 5) {
            mRealnameView.showSecondStyle();
            mRealnameView.showAuthStatu(statu);
            authenticationUser();
        }
    }

    @Override
    public void authenticationUser() {
        // The emitted record fills the name and ID fields on the main thread; errors are reported
        // the same way as in the other requests.
        Subscription subscription = mDataSource.authenticationUser("no")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Verified>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Verified verified) {
                        mRealnameView.setName(verified.realname);
                        mRealnameView.setIdCard(verified.cardno);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void postUserIdCard(@NonNull String name,@NonNull String idCard) {
        // The pattern needs 18 characters: 17 digits, then a digit, x or X. For example, 17 digits
        // followed by "X" passes, while 17 characters fail. The checks run in order, and the first
        // one that fails shows its message and stops the submission.
        boolean idVaild = idCard.matches("^\\d{17}(\\d|x|X)$");
        if (!idVaild) {
            SnackbarUtil.getInstance().make(mDecorView, "身份证号有误，请核对后重新输入", 0);
        } else if (name == null || "".equals(name)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入姓名", 0);
        } else if (idCard == null || "".equals(idCard)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入身份证", 0);
        } else if (mFrontBitmap == null || mReverseBitmap == null) {
            SnackbarUtil.getInstance().make(mDecorView, "请上传身份证", 0);
        } else {
            Subscription subscription = mDataSource.postUserIdCard(name, idCard)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String >() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                            Logger.e(e.getMessage());
                            SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        }

                        @Override
                        public void onNext(String success) {
                                // Image upload starts only after the text post emits, so a failed
                                // post never uploads the photos.
                                upLoadImage();
                        }
                    });
            mCompositeSubscription.add(subscription);
        }

    }

    @Override
    public void onClickFront() {
        // Records the side before the picker opens, so the result can be matched to it.
        mWhichPicture = 1;
        mRealnameView.startPhoto();
    }

    @Override
    public void onClickReverse() {
        mWhichPicture = 2;
        mRealnameView.startPhoto();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 103 and RESULT_OK are handled; anything else is ignored.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            List<String> mPaths = data.getStringArrayListExtra("select_result");
            if (mPaths == null || mPaths.size() == 0) {
                SnackbarUtil.getInstance().make(mDecorView, "获取图片失败", 0);
            } else {
                // Every returned path is kept, but only the first one becomes the preview bitmap
                // and the upload path for the pending side.
                mAllPaths.addAll(mPaths);
                if (mWhichPicture == 1) {
                    mFrontBitmap = BitmapUtil.getBitmapFrompath(mPaths.get(0),240);
                    mFrontPath = mPaths.get(0);
                    mRealnameView.setFrontImage(mFrontBitmap);
                }
                if (mWhichPicture == 2) {
                    mReverseBitmap = BitmapUtil.getBitmapFrompath(mPaths.get(0),240);
                    mBackPath = mPaths.get(0);
                    mRealnameView.setReverseImage(mReverseBitmap);
                }
                // Reset so a later result without a fresh click assigns neither side.
                mWhichPicture = 0;
            }
        }
    }

    @Override
    public void upLoadImage() {
        if (mAllPaths != null && mAllPaths.size() > 0) {
            mRealnameView.showProgress();
            // Progress is shown before the token request and hidden either when getting the token
            // fails or after the second upload callback.
            QiNiuUtil.getInstance().requestUpToken(new QiNiuUtil.QiniuTokenListener() {

                @Override
                public void getToken(String token) {
                    // The listener is set before either upload starts, so callbacks for both files
                    // reach it.
                    QiNiuUtil.getInstance().setUpImageListener(new QiNiuUtil.UpImageListener() {
                        @Override
                        public void successListener(String key) {

                            // Example: the front succeeds (count 1, nothing happens) and the back
                            // fails (flag set, count 2), so the counter resets, progress hides and
                            // the failure message shows. If both succeed, the screen closes
                            // instead.
                            mUpCount++;
                            if (mUpCount == 2) {
                                mUpCount = 0;
                                mRealnameView.dismissProgress();
                                if (isLoadFail) {
                                    SnackbarUtil.getInstance().make(mDecorView, "身份证上传失败", 0);
                                    isLoadFail = false;
                                    return;
                                }
                                mRealnameView.finishFragment();
                            }

                        }

                        @Override
                        public void failedListener(String error) {
                            // A failure also counts toward the two callbacks, so the round ends
                            // even when uploads fail.
                            isLoadFail = true;
                            mUpCount++;
                            if (mUpCount == 2) {
                                mUpCount = 0;
                                mRealnameView.dismissProgress();
                                if (isLoadFail) {
                                    SnackbarUtil.getInstance().make(mDecorView, "身份证上传失败", 0);
                                    isLoadFail = false;
                                }
                            }
                        }
                    });
                    // Each side gets its own key, and both uploads share the one token.
                    String id1 = QiNiuUtil.getInstance().createIdCardKey("front");
                    String id2 = QiNiuUtil.getInstance().createIdCardKey("back");
                    // 传图片
                    QiNiuUtil.getInstance().upLoadFileWithId(mFrontPath, mUid, "idcard_f", id1, token);
                    QiNiuUtil.getInstance().upLoadFileWithId(mBackPath,mUid, "idcard_b",id2, token);
                }

                @Override
                public void failed(String error) {
                    // Getting the token failed, so no file is sent.
                    mRealnameView.dismissProgress();
                    SnackbarUtil.getInstance().make(mDecorView, "身份证上传失败", 0);
                }
            }, true);
        }
    }
}
