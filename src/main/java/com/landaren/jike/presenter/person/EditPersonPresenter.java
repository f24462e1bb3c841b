/*
 * Drives the profile editing screen: it loads a user's profile into the view, turns picker and
 * crop results into a new avatar or intro text, and submits the edited fields. Each network call
 * runs on a new thread, reports back on the main thread, and is kept in one CompositeSubscription
 * so unsubscribe can cancel pending work. An avatar chosen in onActivityResult is remembered only
 * as a file path. It is uploaded after patchPerson's text submission succeeds, using the upload
 * token requested when the presenter is built.
 */
package com.landaren.jike.presenter.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.account.AccountDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.person.editperson.EditInformationActivity;
import com.landaren.jike.ui.person.editperson.EditInformationContract;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.CameraHelper;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EditPersonPresenter extends BasePresenter implements EditInformationContract.Presenter {

    private AccountDataSource mEditInformationData;
    private EditInformationContract.View mEditInformationView;
    private CompositeSubscription mCompositeSubscription;
    private QiNiuUtil mQiniuUtil;

    /**
     * Filled by the token callback set up in the constructor. Until that callback runs it is null,
     * and patchPerson passes whatever value is here at upload time.
     */
    private String mQiniuUpToken;// 七牛云token
    private Bitmap mBitmap;
    /**
     * Set only by the crop-result branch of onActivityResult. A non-null value is what makes
     * patchPerson upload a new avatar after the text fields are saved.
     */
    private String mImagePath;// 新头像的路径

    public EditPersonPresenter(@NonNull Context context,
                               @NonNull View decorView,
                               @NonNull AccountDataSource repository,
                               @NonNull EditInformationContract.View view) {
        super(context, decorView);
        this.mEditInformationView = view;
        this.mEditInformationData = repository;
        this.mCompositeSubscription = new CompositeSubscription();
        mQiniuUtil = QiNiuUtil.getInstance();
        // The token is requested at construction so it can arrive while the user is still editing.
        // The listener does nothing but store it.
        mQiniuUtil.requestUpToken(new QiNiuUtil.QiniuTokenListener() {
            @Override
            public void getToken(String upToken) {
                mQiniuUpToken = upToken;
            }
        }, false);
    }

    /**
     * Empty: loading is not started here, so the view must call getPerson itself with the uid it
     * wants to edit.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes every pending request but leaves the composite usable, so later
        // getPerson or patchPerson calls can still add to it.
        mCompositeSubscription.clear();
    }


    @Override
    public void getPerson(String uid) {
        // Asks for the user with "profile" as the second argument. When the response has no
        // profile, the view is left untouched.
        Subscription subscription = mEditInformationData.getUser(uid, "profile")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are handled three ways: the message is passed to HttpErrorUtil,
                        // shown in a snackbar, and logged.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        Logger.e("getPerson: " + e.getMessage());
                    }

                    @Override
                    public void onNext(User account) {
                        Profile profile = account.getProfile();
                        if (profile != null) {
                            mEditInformationView.showConver(profile.getCover());
                            mEditInformationView.showAvatar(profile.getAvatar());
                            mEditInformationView.showName(profile.getNickname());
                            // The title is used twice: once beside the company and again below as
                            // the work field.
                            mEditInformationView.showCompany(profile.getCompany(),profile.getTitle());
                            mEditInformationView.showAddress(profile.getRegion());
                            mEditInformationView.showInfo(profile.getIntro());
                            mEditInformationView.showWork(profile.getTitle());
                            mEditInformationView.showGender(profile.getGender());
                            mEditInformationView.showBirthday(profile.getBirth());
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 当用户选择完事后回到activity
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        图片带回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through and change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // INTRODUCE returns the intro text under "explain". Code 103 returns the picked image
            // paths, and only the first is sent to cropping. Code 100 returns the cropped image.
            if (requestCode == EditInformationActivity.INTRODUCE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String introduce = (String) bundle.get("explain");
                    mEditInformationView.showIntroduce(introduce);
                }
            } else if (requestCode == 103) {
                List<String> images = data.getStringArrayListExtra("select_result");
                if (images != null && images.size() != 0) {
                    mEditInformationView.startCrop(images.get(0));
                } else {
                    SnackbarUtil.getInstance().make(mDecorView, "获取图片失败", 0);
                }
            } else if (requestCode == 100 && data != null && data.getExtras() != null) {
                // The path is kept in the field for the later upload. The bitmap below is only a
                // preview: it is decoded against a 120 dp by 120 dp target, then rotated by the
                // angle CameraHelper reads from the file. If that yields null, the view's avatar
                // is neither replaced nor saved.
                mImagePath = mEditInformationView.getBitmapFromAlbum(data);
                //读取图片到内存中
                Bitmap newBitmap = BitmapUtil.compressImageFromFile(
                        mImagePath,
                        MetricUtil.getInstance().dp2px(120.0F),
                        MetricUtil.getInstance().dp2px(120.0F));
                int degree = CameraHelper.getBitmapDegree(mImagePath);
                newBitmap = CameraHelper.rotateBitmapByDegee(newBitmap, degree);
                if (newBitmap != null) {
                    mEditInformationView.setAvatar(newBitmap);
                    mEditInformationView.saveAvatar();
                }
            }
        }
    }

    /**
     * 提交用户信息,分为文字和图片
     *
     * @param data
     */
    @Override
    public void patchPerson(@NonNull final HashMap<String, Object> data) {

        // An empty nickname stops the save before any request is made. This check needs the map to
        // hold a "nickname" entry.
        if(data.get("nickname").equals("")) {
            SnackbarUtil.getInstance().make(mDecorView, "请填写姓名", 0);
        } else {
            Subscription subscription = mEditInformationData.submitUser(data)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Account>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                            SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                            Logger.e("patchPerson: " + e.getMessage());
                        }

                        @Override
                        public void onNext(Account account) {
                            // Runs only after the text fields are saved. The chosen image is
                            // recompressed to a JPEG of at most 512 by 512 pixels at quality 80.
                            // It is then uploaded under a newly created key, together with the
                            // current uid and the "avatar" tag. Because this is onNext, the
                            // compression runs on the main thread.
                            if (mImagePath != null) {
                                String key = QiNiuUtil.getInstance().createAvatarKey();
                                File oldFile = new File(mImagePath);
                                File newFile = new Compressor.Builder(mContext)
                                        .setMaxWidth(512)
                                        .setMaxHeight(512)
                                        .setQuality(80)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .build()
                                        .compressToFile(oldFile);
                                mQiniuUtil.upLoadFileWithId(newFile.getAbsolutePath(),
                                        AppConfig.getInstance().getUid(), "avatar", key, mQiniuUpToken);
                            }
                            // The screen closes on success whether or not an avatar was uploaded.
                            // On error it stays open, so the user can try again.
                            mEditInformationView.finishActivity();
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without submitting, so any unsaved edits and a picked avatar are dropped.
        mEditInformationView.finishActivity();
    }
}
