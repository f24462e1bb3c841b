/*
 * Collects a nickname, a gender and an optional avatar for a user and submits them. The
 * constructor asks QiNiuUtil for an upload token and stores it whenever the callback delivers it.
 * setActivityResult fills the avatar path from the view's pick-then-crop results. When
 * submitUserInfo succeeds, the view navigates and closes, and the chosen image is then compressed
 * and uploaded under the stored uid with that token. Requests are tracked in one
 * CompositeSubscription that unsubscribe() clears.
 */
package com.landaren.jike.presenter.login;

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
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.register.RegisterContract;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.CameraHelper;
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

public class RegisterPresenter extends BasePresenter implements RegisterContract.Presenter {
    private AccountDataSource mAccountDataSource;
    private RegisterContract.View mRegisterView;
    /**
     * A holder the view uses across instance-state restore: it is written only by
     * restoreHeadBitmap and read only by getHeadBitmap.
     */
    private Bitmap mBitmap;

    private CompositeSubscription mCompositeSubscription;

    private QiNiuUtil mQiniuUtil;
    /**
     * Image path taken from the request-100 result. It stays null until such a result arrives, and
     * in that case a successful submit uploads no avatar.
     */
    private String mImagePath;
    /**
     * Set by the token callback registered in the constructor. The upload after submit uses
     * whatever value has arrived by then, which is null if none has.
     */
    private String mQiniuUpToken;

    public RegisterPresenter(Context context, AccountDataSource accountDataSource, RegisterContract.View registerView,View decorView) {
        super(context,decorView);
        mAccountDataSource = accountDataSource;
        mRegisterView = registerView;
        mRegisterView.setPresenter(this);
        mCompositeSubscription = new CompositeSubscription();

        mQiniuUtil = QiNiuUtil.getInstance();
        mQiniuUtil.requestUpToken(new QiNiuUtil.QiniuTokenListener() {
            @Override
            public void getToken(String token) {
                mQiniuUpToken = token;
            }
        }, false);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void selectPicture() {
        mRegisterView.showPictureResource();
    }

    @Override
    public void selectGender(int gender) {
        mRegisterView.setGender(gender);
    }

    @Override
    public void submitUserInfo(@NonNull String nickName, int gender) {
        HashMap<String,Object> params=new HashMap<>();
        params.put("nickname",nickName);
        params.put("gender",gender);
        // A gender of 0 counts as not chosen. Either that or an empty nickname stops the submit
        // with a prompt, before the button is disabled.
        if ("".equals(nickName)||gender==0){
            SnackbarUtil.getInstance().make(mDecorView,"请填写信息",0);
            return;
        }
        mRegisterView.setRegisterEnable(false);
        Subscription subscription=mAccountDataSource.submitUser(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Account>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,"注册失败",0);
                        mRegisterView.setRegisterEnable(true);
                    }

                    @Override
                    public void onNext(Account account) {
                        // On success the view opens the start activity only when a non-empty name
                        // was set, and finishes either way. On failure the button is re-enabled
                        // for another try.
                        String activityName= mRegisterView.getStartActivity();
                        if (activityName!=null&&!"".equals(activityName)){
                            mRegisterView.registerSuccess(activityName);
                        }
                        mRegisterView.finishActivity();
                        // The upload runs after the view is told to finish. The file is first
                        // compressed to a JPEG no larger than 512x512 at quality 80, then uploaded
                        // as "avatar" under a freshly created key and the current uid.
                        if (mImagePath!= null){
                            String key = QiNiuUtil.getInstance().createAvatarKey();
                            File originalFile = new File(mImagePath);
                            File compressedFile = new Compressor.Builder(mContext)
                                                                .setMaxHeight(512)
                                                                .setMaxWidth(512)
                                                                .setQuality(80)
                                                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                                .build()
                                                                .compressToFile(originalFile);
                            mQiniuUtil.upLoadFileWithId(compressedFile.getAbsolutePath(), AppConfig.getInstance().getUid(), "avatar", key, mQiniuUpToken);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored.
        if (resultCode==Activity.RESULT_OK){
            // A 103 result carries a "select_result" list of paths. The first path goes to the
            // view's crop step; a missing or empty list shows an error and nothing else happens.
            if (requestCode ==103){
                List<String> mSelectPapths=data.getStringArrayListExtra("select_result");
                if (mSelectPapths==null||mSelectPapths.size()==0){
                    SnackbarUtil.getInstance().make(mDecorView,"获取图片失败",0);
                    return;
                }
                mRegisterView.startCrop(mSelectPapths.get(0));
            }
            // A 100 result only needs data with extras. The view extracts the image path, which is
            // kept even if the steps below fail. The image is decoded at about 120dp square and
            // rotated by the angle CameraHelper reads from the file. Only a non-null result is
            // displayed and saved by the view.
            if (requestCode == 100&&data!=null&&data.getExtras()!=null ){
                mImagePath = mRegisterView.getBitmapFromAlbum(data);
                Bitmap pictureBitmap = BitmapUtil.compressImageFromFile(mImagePath, MetricUtil.getInstance().dp2px(120), MetricUtil.getInstance().dp2px(120));
                int dgree= CameraHelper.getBitmapDegree(mImagePath);
                Bitmap degeeBitmap=CameraHelper.rotateBitmapByDegee(pictureBitmap,dgree);
                if (degeeBitmap!=null){
                    mRegisterView.setPicture(degeeBitmap);
                    mRegisterView.saveAvatar();
                }
            }
        }
    }

    @Override
    public void saveInstanceState(@NonNull Bundle outState) {
        // Delegates saving entirely to the view; the presenter writes none of its own fields into
        // the bundle.
        mRegisterView.saveState(outState);
    }

    @Override
    public Bitmap getHeadBitmap() {
        return mBitmap;
    }

    @Override
    public void restoreHeadBitmap(@NonNull Bitmap bitmap) {
        mBitmap=bitmap;
    }

    @Override
    public void initData() {
        mRegisterView.setData();
    }

}
