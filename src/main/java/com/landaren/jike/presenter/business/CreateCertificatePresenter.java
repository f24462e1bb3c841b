/*
 * Drives a screen for creating or editing a certificate record. It checks the form, sends the
 * request on a new thread, and once the server answers, uploads a compressed photo through
 * QiNiuUtil before closing the screen. mPhotoPath is the shared state: onActivityResult sets it
 * from a picked image and getCertificate sets it from a loaded record, and both submit methods
 * refuse to send while it is null or empty. Every request subscription goes into one
 * CompositeSubscription, which unsubscribe clears. During an upload the view shows progress and
 * locks its back controls, and each outcome unlocks them again.
 */
package com.landaren.jike.presenter.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.business.BusinessDataSource;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.domain.business.model.GetCertificate;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.certificate.CreateCertificateContract;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.CameraHelper;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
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

public class CreateCertificatePresenter extends BasePresenter implements CreateCertificateContract.Presenter {

    private CreateCertificateContract.View mCreateView;
    private BusinessDataSource mBusinessData;
    /**
     * Holds every request started here so unsubscribe can cancel them together; clear leaves the
     * composite usable, so later calls can still add to it.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Holds either a local file path from the image picker or the img value of a loaded record;
     * both submit paths read it.
     */
    private String mPhotoPath;
    private String mUid;

    public CreateCertificatePresenter(Context context, View decorView, BusinessRepository businessRepository, CreateCertificateContract.View createView) {
        super(context, decorView);
        mBusinessData = businessRepository;
        mCreateView = createView;
        mCompositeSubscription = new CompositeSubscription();
        // The user id is read once at construction, so UserManager must already hold a user when
        // this presenter is built.
        mUid = UserManager.getInstance().getUser().getUid();

        // Registers with the view before the constructor returns, so the view can call back into
        // this presenter right away.
        mCreateView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Unsubscribes pending requests, so their callbacks no longer reach a view that is going
        // away.
        mCompositeSubscription.clear();
    }


    @Override
    public void onClickPhoto() {
        mCreateView.startPhoto();
    }

    @Override
    public void getCertificate(@NonNull String id) {
        // Loads the record on a new thread and delivers it on the main thread, because every
        // callback writes to the view.
        Subscription subscription = mBusinessData.getCertificate(id).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GetCertificate>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The error message goes to HttpErrorUtil, the log and a snackbar; the two submit
                // requests below handle errors with the same three steps.
                HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                Logger.e(e.getMessage());
                SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
            }

            @Override
            public void onNext(GetCertificate reson) {
                if (reson != null) {
                    mCreateView.setResonCode(reson.type);
                    mCreateView.setResonText(reson.typename);
                    mCreateView.setNo(reson.no);
                    // Only a non-null img replaces mPhotoPath, so a record without an image leaves
                    // any earlier path, and the photo check in the submit methods, unchanged.
                    if (reson.img != null) {
                        mPhotoPath = reson.img;
                        mCreateView.setImage(reson.img);
                    }
                }
            }
        });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void createCertificates(@NonNull HashMap<String, Object> body) {
        // The cast expects a String under "typename"; a value of any other type throws
        // ClassCastException here.
        String typeName= (String) body.get("typename");
        // Both checks run before any request is sent: an empty or missing typename, or no photo
        // path, shows a message and returns with nothing submitted.
        if (typeName==null||typeName.equals("")){
            SnackbarUtil.getInstance().make(mDecorView, "请填写证件类型", 0);
            return;
        }
        if (mPhotoPath==null||mPhotoPath.equals("")){
            SnackbarUtil.getInstance().make(mDecorView, "请上传证件扫描件/照片", 0);
            return;
        }
        // The record is created first because the upload needs the id the server returns in
        // onNext.
        Subscription subscription = mBusinessData.createCertificates(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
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
            public void onNext(String certificateId) {
                if (mPhotoPath != null) {
                    // Progress is shown and both back controls are disabled for the whole token
                    // request and upload; each success or failure callback below turns them back
                    // on.
                    mCreateView.showProgress();
                    mCreateView.disBottomBack();
                    mCreateView.disTitleBack();
                    QiNiuUtil.getInstance().requestUpToken(new QiNiuUtil.QiniuTokenListener() {
                        @Override
                        public void getToken(String token) {
                            // The result listener is set before the upload starts so this upload's
                            // outcome reaches it; success finishes the activity, while failure
                            // leaves the screen open with the form as it was.
                            QiNiuUtil.getInstance().setUpImageListener(new QiNiuUtil.UpImageListener() {
                                @Override
                                public void successListener(String url) {
                                    mCreateView.dismissProgress();
                                    mCreateView.enTitleBack();
                                    mCreateView.enBottomBack();
                                    mCreateView.finishActivity();
                                }

                                @Override
                                public void failedListener(String err) {
                                    mCreateView.dismissProgress();
                                    mCreateView.enTitleBack();
                                    mCreateView.enBottomBack();
                                    SnackbarUtil.getInstance().make(mDecorView, "照片上传失败", 0);
                                }
                            });
                            String typeName = mCreateView.getType();
                            // The storage key is built from the type text currently in the view
                            // and the new record's id.
                            String key = QiNiuUtil.getInstance().createCertsKey(typeName, certificateId);
                            File photo = new File(mPhotoPath);

                            // Compresses a copy of the photo to JPEG at quality 80, with width and
                            // height capped at 1024 pixels, and that copy is uploaded, not the
                            // original file.
                            File newFile = new Compressor.Builder(mContext)
                                    .setMaxHeight(1024)
                                    .setMaxWidth(1024)
                                    .setQuality(80)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .build()
                                    .compressToFile(photo);

                            // Passes the compressed file's path, the record id, the "certs"
                            // argument, the key and the token obtained just above.
                            QiNiuUtil.getInstance().upLoadFileWithId(newFile.getAbsolutePath(), certificateId, "certs", key, token);
                        }

                        @Override
                        public void failed(String error) {
                            mCreateView.dismissProgress();
                            mCreateView.enTitleBack();
                            mCreateView.enBottomBack();
                            // A token failure is shown with the same message as an upload failure,
                            // so the user sees one message for both.
                            SnackbarUtil.getInstance().make(mDecorView, "照片上传失败", 0);
                        }
                    }, true);
                } else {
                    mCreateView.finishActivity();
                }
            }
        });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void editCertificates(String certificateId, @NonNull HashMap<String, Object> body) {
        String typeName= (String) body.get("typename");
        if (typeName==null||typeName.equals("")){
            SnackbarUtil.getInstance().make(mDecorView, "请填写证件类型", 0);
            return;
        }
        if (mPhotoPath==null||mPhotoPath.equals("")){
            SnackbarUtil.getInstance().make(mDecorView, "请上传证件扫描件/照片", 0);
            return;
        }
        // Follows the same flow as createCertificates, but the request targets the existing
        // certificateId.
        Subscription subscription = mBusinessData.editCertificates(certificateId, body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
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
            public void onNext(String certificateId) {
                // Uploads only when mPhotoPath names a file present on this device; when it still
                // holds the img value set by getCertificate and no local file has that path, the
                // edit finishes without uploading a photo.
                if (mPhotoPath != null && new File(mPhotoPath).exists()) {
                    mCreateView.showProgress();
                    mCreateView.disBottomBack();
                    mCreateView.disTitleBack();
                    QiNiuUtil.getInstance().requestUpToken(new QiNiuUtil.QiniuTokenListener() {
                        @Override
                        public void getToken(String token) {
                            QiNiuUtil.getInstance().setUpImageListener(new QiNiuUtil.UpImageListener() {
                                @Override
                                public void successListener(String url) {
                                    mCreateView.dismissProgress();
                                    mCreateView.enTitleBack();
                                    mCreateView.enBottomBack();
                                    mCreateView.finishActivity();
                                }

                                @Override
                                public void failedListener(String err) {
                                    mCreateView.dismissProgress();
                                    mCreateView.enTitleBack();
                                    mCreateView.enBottomBack();
                                    SnackbarUtil.getInstance().make(mDecorView, "照片上传失败", 0);
                                }
                            });
                            String typeName = mCreateView.getType();
                            // Here both the key and the upload id come from
                            // mCreateView.getTypeId().
                            String key = QiNiuUtil.getInstance().createCertsKey(typeName, mCreateView.getTypeId());
                            File photo = new File(mPhotoPath);

                            File newFile = new Compressor.Builder(mContext)
                                    .setMaxHeight(1024)
                                    .setMaxWidth(1024)
                                    .setQuality(80)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .build()
                                    .compressToFile(photo);

                            QiNiuUtil.getInstance().upLoadFileWithId(newFile.getAbsolutePath(), mCreateView.getTypeId(), "certs", key, token);
                        }

                        @Override
                        public void failed(String error) {
                            mCreateView.dismissProgress();
                            mCreateView.enTitleBack();
                            mCreateView.enBottomBack();
                            SnackbarUtil.getInstance().make(mDecorView, "照片上传失败", 0);
                        }
                    }, true);
                } else {
                    mCreateView.finishActivity();
                }
            }
        });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on request code 103 with RESULT_OK; any other result is ignored.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used; a missing or empty "select_result" list shows
            // a failure message and keeps the previous photo path.
            if (paths != null && paths.size() != 0) {
                int width = MetricUtil.getInstance().dp2px(120);
                int height = MetricUtil.getInstance().dp2px(75);
                // Decodes a small preview bounded by 120 by 75 dp converted to pixels, while
                // mPhotoPath keeps the full-size file for the later upload.
                Bitmap bitmaps = BitmapUtil.compressImageFromFile(paths.get(0), width, height);
                mPhotoPath = paths.get(0);
                // The preview is rotated by the angle CameraHelper reads from the file before the
                // view shows it.
                int degree = CameraHelper.getBitmapDegree(mPhotoPath);
                Bitmap bitmap = CameraHelper.rotateBitmapByDegee(bitmaps, degree);
                mCreateView.setPhoto(bitmap);
            } else {
                SnackbarUtil.getInstance().make(mDecorView, "获取图片失败", 0);
            }
        }
    }
}
