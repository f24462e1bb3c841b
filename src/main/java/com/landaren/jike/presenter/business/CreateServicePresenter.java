/*
 * Drives the screen for creating or editing a service. It validates form input, builds request
 * maps for the ServiceDetailDataSource, and fills the view from a fetched ServiceDetail. Once the
 * server has returned a service id, it uploads the chosen photos through QiNiuUtil. Picked photo
 * paths live in mAllPaths, which postService, patchService and upLoadPhoto all read, so photos are
 * chosen before submitting. Each network call runs on a new thread, reports back on the main
 * thread, and is held in one CompositeSubscription that unsubscribe clears; initMap fills in the
 * service city from one device location fix.
 */
package com.landaren.jike.presenter.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Regions;
import com.landaren.jike.domain.business.model.ServiceTime;
import com.landaren.jike.domain.service.ServiceDetailDataSource;
import com.landaren.jike.domain.service.ServiceDetailRepository;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.serve.CreateServiceContract;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.orhanobut.logger.Logger;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CreateServicePresenter extends BasePresenter implements CreateServiceContract.Presenter {

    private ServiceDetailDataSource mServiceData;
    private CreateServiceContract.View mServiceView;
    private CompositeSubscription mCompositeSubscription;
    private ArrayList<String> mPaths;
    /**
     * Paths of the latest photo-picker selection. It is replaced on each pick, shrunk by
     * onDeletePhoto and read by upLoadPhoto, whose finishing test compares a callback count
     * against its size.
     */
    private ArrayList<String> mAllPaths;
    private AMapLocationClient mAmapClient;
    private String mCity;
    /**
     * Number of upload callbacks, success or failure, received so far in the current batch; it
     * goes back to 0 when it reaches the size of mAllPaths.
     */
    private int mUpCount;
    /**
     * Set by any failed image upload in the batch, so the final callback reports failure instead
     * of closing the screen; cleared once that report is shown.
     */
    private boolean mIsLoadFail = false;

    public CreateServicePresenter(Context context, View decorView, ServiceDetailRepository serviceDetailDataSource, CreateServiceContract.View view) {
        super(context, decorView);
        this.mServiceData = serviceDetailDataSource;
        this.mServiceView = view;
        this.mCompositeSubscription = new CompositeSubscription();
        this.mPaths = new ArrayList<>();
        this.mAllPaths = new ArrayList<>();
        mServiceView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Cancels every pending request that the methods below added, so no callback reaches the
        // view afterwards; clear keeps the composite usable for later calls.
        mCompositeSubscription.clear();
    }

    @Override
    public void addPhoto(boolean isEdit, int num) {
        // In edit mode the picker is limited to num photos, otherwise to 12; the current selection
        // is passed along either way.
        if (isEdit) {
            mServiceView.startPhoto(mAllPaths, num);
        } else {
            mServiceView.startPhoto(mAllPaths, 12);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 103 with RESULT_OK is handled. A cancelled pick leaves mAllPaths
        // unchanged, and an empty result shows a failure message without clearing it.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> mPaths = data.getStringArrayListExtra("select_result");
                if (mPaths == null || mPaths.size() == 0) {
                    SnackbarUtil.getInstance().make(mDecorView,
                            "获取图片失败",
                            0);
                } else {
                    // mAllPaths is replaced, not appended to, so it holds just this selection. In
                    // edit mode only the new picks are added to the view's items; otherwise the
                    // view gets the whole list.
                    mAllPaths.clear();
                    mAllPaths.addAll(mPaths);
                    if (mServiceView.isEdit()) {
                        mServiceView.addItems(mPaths);
                    } else {
                        mServiceView.putItems(mAllPaths);
                    }
                }
            }
        }
    }

    @Override
    public void onDeletePhoto(String path) {
        // Null or empty paths are ignored. Otherwise the photo is removed from both the view and
        // mAllPaths, so it will not be uploaded.
        if (path != null && !"".equals(path)) {
            this.mServiceView.remotePhoto(path);
            this.mAllPaths.remove(path);
        }
    }

    @Override
    public void showArea(int idChecked) {
        // Only the choice with id 1 opens the area picker; any other id does nothing.
        if (idChecked == 1) {
            mServiceView.showArea();
        }
    }

    @Override
    public void postService(@NonNull String name, @NonNull String details, @NonNull String intro, String price, @NonNull String unit, @NonNull ServiceTime time, int area, @NonNull List<Integer> mode,
                            List<Sku> skus, String ccode) {


        // Checks run in this order: name, details, intro, at least one photo, then price and unit
        // (only without SKUs), time, area, city (only for area 2) and mode. The first check that
        // fails shows its prompt and returns, so nothing is sent until all of them pass.
        if (name == null || "".equals(name)) {
            SnackbarUtil.getInstance().make(mDecorView,
                    "请输入服务名",
                    0);
            return;
        }
        if (details == null || "".equals(details)) {
            SnackbarUtil.getInstance().make(mDecorView,
                    "请输入服务描述",
                    0);
            return;
        }
        if (intro == null || "".equals(intro)) {
            SnackbarUtil.getInstance().make(mDecorView,
                    "请输入服务简介",
                    0);
            return;
        }
        if (mAllPaths == null || mAllPaths.size() == 0) {
            SnackbarUtil.getInstance().make(mDecorView,
                    "请选择图片",
                    0);
            return;
        }
        // Price is sent in hundredths: "12.5" becomes 1250.
        int realPrice = 0;
        // With no SKU list, the single price and unit are required. With SKUs both are ignored,
        // and realPrice stays 0 and is never sent.
        if (skus == null) {
            if (price == null || "".equals(price)) {
                SnackbarUtil.getInstance().make(mDecorView,
                        "请输入价格",
                        0);
                return;
            }
            if (unit == null || "".equals(unit)) {
                SnackbarUtil.getInstance().make(mDecorView,
                        "请输入单位",
                        0);
                return;
            }
            double realP = MathUtil.calculateAmount(price);
            // Math.round before the int cast stops floating error from dropping a cent. If
            // calculateAmount yields 19.99, then 100 times it gives 1998.9999999999998, which
            // rounds to 1999 rather than truncating to 1998.
            realPrice = (int) Math.round(100 * realP);
        }
        if (time == null) {
            SnackbarUtil.getInstance().make(mDecorView,
                    "请选择时间",
                    0);
            return;
        }
        // -1 means no area was chosen. Area 2 also needs a city code, and it is the only case in
        // which ccode is sent.
        if (area == -1) {
            SnackbarUtil.getInstance().make(mDecorView,
                    "请选择服务范围",
                    0);
            return;
        }

        if (area == 2) {
            if (ccode.equals("")) {
                SnackbarUtil.getInstance().make(mDecorView,
                        "请选择服务城市",
                        0);
                return;
            }
        }
        if (mode == null || mode.size() == 0) {
            SnackbarUtil.getInstance().make(mDecorView,
                    "请选择服务方式",
                    0);
            return;
        }
        // The request body holds name, details, time, area, mode and subtitle (taken from intro).
        // It adds either the price in hundredths with its unit or a skus list, plus ccode for area
        // 2.
        HashMap<String, Object> postServiceParams = new HashMap<>();
        postServiceParams.put("name", name);
        postServiceParams.put("details", details);
        if (skus == null) {
            postServiceParams.put("price", realPrice);
            postServiceParams.put("unit", unit);
        } else {
            List<HashMap<String, Object>> skuParams = new ArrayList<>();
            // Each SKU's name, price and unit are copied as they are; unlike the single price, no
            // hundredths conversion is done here.
            for (int i = 0; i < skus.size(); i++) {
                HashMap<String, Object> skuParam = new HashMap<>();
                skuParam.put("name", skus.get(i).name);
                skuParam.put("price", skus.get(i).price);
                skuParam.put("unit", skus.get(i).unit);
                skuParams.add(skuParam);
            }
            postServiceParams.put("skus", skuParams);
        }
        postServiceParams.put("time", time);
        postServiceParams.put("area", area);
        if (area == 2) {
            postServiceParams.put("ccode", ccode);
        }
        postServiceParams.put("mode", mode);
        postServiceParams.put("subtitle", intro);
        // The request runs on a new thread and its result is delivered on the main thread, so the
        // callbacks can update the view.
        Subscription subscription = mServiceData.postService(postServiceParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<ServiceDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message is passed to HttpErrorUtil, logged and shown as-is in
                        // a snackbar; every request below handles errors the same way.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(ServiceDetail serviceDetail) {
                        SnackbarUtil.getInstance().make(mDecorView,
                                "服务已发布成功，请耐心等待审核",
                                0);
                        // Photos can only be uploaded once the service exists, so they go under
                        // the sid the server returned. upLoadPhoto then closes the screen if every
                        // upload succeeds.
                        if (mAllPaths != null && mAllPaths.size() > 0) {
                            String sid = serviceDetail.sid;
                            upLoadPhoto(sid);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void patchService(@NonNull String sid, @NonNull HashMap<String, Object> serviceParams) {
        // An empty sid only logs and returns; the user sees no message.
        if (sid == null || "".equals(sid)) {
            Logger.e("请输入sid");
            return;
        }
        // With no field changes, new photos alone are uploaded against the existing sid. With
        // neither changes nor photos, the user is told nothing has changed.
        if (serviceParams == null || serviceParams.size() == 0) {
            if (mAllPaths.size() > 0) {
                upLoadPhoto(sid);
            } else {
                SnackbarUtil.getInstance().make(mDecorView,
                        "尚未修改内容",
                        0);
            }
            return;
        }
        Subscription subscription = mServiceData.patchService(sid, serviceParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServiceDetail>() {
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
                    public void onNext(ServiceDetail serviceDetail) {
                        SnackbarUtil.getInstance().make(mDecorView,
                                "服务已更改成功，请耐心等待审核",
                                0);
                        // When photos are pending, closing the screen is left to upLoadPhoto's
                        // last callback; otherwise the screen closes here.
                        if (mAllPaths != null && mAllPaths.size() > 0) {
                            upLoadPhoto(sid);
                        } else {
                            mServiceView.finishActivity();
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getService(@NonNull String sid) {
        // On success the form fields are filled first, then the full object is handed to the view,
        // and only then is loading marked complete.
        Subscription subscription = mServiceData.openService(sid, 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServiceDetail>() {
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
                    public void onNext(ServiceDetail serviceDetail) {
                        setData(serviceDetail);
                        mServiceView.setServiceDetail(serviceDetail);
                        mServiceView.loadComplete();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /*
     * 设置各个列表的内容
     * */
    public void setData(@NonNull ServiceDetail serviceDetail) {
        //名称
        String name = serviceDetail.name;
        //副标题
        String subtitle = serviceDetail.subtitle;
        //描述
        String detail = serviceDetail.details;
        //图片
        ArrayList<String> images = new ArrayList<>();
        // Images go into a fresh ArrayList, so the view always receives a list, empty when imgs is
        // null.
        if (serviceDetail.imgs != null && serviceDetail.imgs.size() > 0) {
            images.addAll(serviceDetail.imgs);
        }
        //价格
        String price = serviceDetail.price;
        //单位
        String unit = serviceDetail.unit;
        //服务方式
        List<Integer> serviceWay = serviceDetail.mode;
        //服务地区
        int area = serviceDetail.area;
        //服务时间
        ServiceDetail.TimeBean serviceTime = serviceDetail.time;
        // Each text field is pushed to the view only when it is non-null and non-empty; missing
        // values leave that setter uncalled.
        if (name != null && !"".equals(name)) {
            mServiceView.setName(name);
        }
        if (subtitle != null && !"".equals(subtitle)) {
            mServiceView.setSubtitle(subtitle);
        }
        if (detail != null && !"".equals(detail)) {
            mServiceView.setDetail(detail);
        }
        if (images != null && images.size() > 0) {
            mServiceView.setImages(images);
        }
        if (price != null && !"".equals(price)) {
            // The stored price is an integer count of hundredths, formatted back to a decimal
            // string by MathUtil. A non-numeric price string makes parseInt throw
            // NumberFormatException.
            String yuan_integer = MathUtil.getRealPointNumber(Integer.parseInt(price));
            mServiceView.setPrice(yuan_integer);
        }
        if (unit != null && !"".equals(unit)) {
            mServiceView.setUtil(unit);
        }
        int way = -1;
        // Only the first mode is shown. The area is shown only when that mode is 1, while the city
        // is set whenever area is 2, whatever the mode.
        if (serviceWay != null && serviceWay.size() > 0) {
            way = serviceWay.get(0);
            mServiceView.setServiceWay(way);
        }
        if (way == 1) {
            mServiceView.setServiceArea(area);
        }
        if (area == 2) {
            mServiceView.setServiceCity(serviceDetail.ccode);
        }
        if (serviceTime != null && serviceTime.from != null && serviceTime.to != null) {
            mServiceView.setServiceTime(serviceTime.from, serviceTime.to);
        }
        // SKUs are passed to the view without a null check.
        mServiceView.setServiceType(serviceDetail.skus);
    }

    @Override
    public void upLoadPhoto(@NonNull final String sid) {
        // Progress is shown and back navigation is disabled for the whole batch. Both end paths
        // below, the last upload callback or a token failure, turn them back.
        mServiceView.showProgress();
        mServiceView.disTitleBack();
        QiNiuUtil.getInstance().requestUpToken(new QiNiuUtil.QiniuTokenListener() {
            @Override
            public void getToken(String token) {
                // Each picked path is compressed to fit 1024x1024 as JPEG at quality 80 and
                // uploaded under a key built from sid and an index. When the view reports an edit
                // index, indices start there: with edit index 3 and two photos the keys use 3 and
                // 4, otherwise 0 and 1.
                for (int i = 0; i < mAllPaths.size(); i++) {
                    int index = i;
                    if (mServiceView.getEditPhotoIndex() != -1) {
                        index = mServiceView.getEditPhotoIndex() + i;
                    }
                    String fileKey = QiNiuUtil.getInstance().createServiceKey(sid, index);
                    File uploadFile = new File(mAllPaths.get(i));
                    File file = new Compressor.Builder(mContext)
                            .setMaxHeight(1024)
                            .setMaxWidth(1024)
                            .setQuality(80)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .build()
                            .compressToFile(uploadFile);
                    QiNiuUtil.getInstance().upLoadFileWithId(file.getAbsolutePath(),
                            sid,
                            "service",
                            fileKey, token);
                }
                // Success and failure callbacks both count toward mUpCount, and the batch ends
                // when the count reaches mAllPaths.size(). With three photos, two successes and
                // one failure, the third callback resets the counter, restores the UI and reports
                // failure.
                QiNiuUtil.getInstance().setUpImageListener(new QiNiuUtil.UpImageListener() {
                    @Override
                    public void successListener(String fetchKey) {
                        mUpCount = mUpCount + 1;
                        int successCount = mUpCount;
                        if (successCount == mAllPaths.size()) {
                            mUpCount = 0;
                            mServiceView.dismissProgress();
                            mServiceView.enTitleBack();
                            // The screen closes only when the batch ends on a success and no
                            // upload in it failed; otherwise the failure message is shown and the
                            // flag is reset for the next batch.
                            if (mIsLoadFail) {
                                SnackbarUtil.getInstance().make(mDecorView,
                                        "图片上传失败",
                                        0);
                                mIsLoadFail = false;
                            } else {
                                mServiceView.finishActivity();
                            }
                        }
                    }

                    @Override
                    public void failedListener(String fetchKey) {
                        // A failure that arrives last reports the failure but never closes the
                        // screen.
                        mUpCount = mUpCount + 1;
                        mIsLoadFail = true;
                        int successCount = mUpCount;
                        if (successCount == mAllPaths.size()) {
                            mUpCount = 0;
                            mServiceView.dismissProgress();
                            mServiceView.enTitleBack();
                            if (mIsLoadFail) {
                                SnackbarUtil.getInstance().make(mDecorView,
                                        "图片上传失败",
                                        0);
                                mIsLoadFail = false;
                            }
                        }
                    }
                });
            }

            @Override
            public void failed(String error) {
                // Without an upload token nothing is uploaded; progress and back navigation are
                // restored and a failure message is shown.
                mServiceView.dismissProgress();
                mServiceView.enTitleBack();
                SnackbarUtil.getInstance().make(mDecorView, "图片上传失败", 0);
            }
        }, false);
    }

    @Override
    public void deleteService(@NonNull String sid) {
        // On success the screen is closed; the emitted string is not used.
        Subscription subscription = mServiceData.deleteService(sid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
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
                    public void onNext(String s) {
                        mServiceView.finishActivity();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void deleteServiceSku(@NonNull String sid, @NonNull String skuId) {
        // Deletion is sent as a patch whose skus list holds one entry with the SKU id and _del set
        // to 1. On success the view drops that SKU by id.
        HashMap<String, Object> delMap = new HashMap<>();
        delMap.put("id", skuId);
        delMap.put("_del", 1);
        List<HashMap<String, Object>> delSkus = new ArrayList<>();
        delSkus.add(delMap);
        HashMap<String, Object> newSku = new HashMap<>();
        newSku.put("skus", delSkus);
        Subscription subscribe = mServiceData.patchService(sid, newSku)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServiceDetail>() {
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
                    public void onNext(ServiceDetail serviceDetail) {
                        mServiceView.deleteServiceSku(skuId);
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void initMap() {
        mAmapClient = AmapUtil.getInstance().getClient(mContext);
        mAmapClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location is ignored and leaves the listener registered. Any non-null
                // result, whether success or error, stops location and unregisters the listener,
                // so only one non-null fix is handled.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        String adCode = aMapLocation.getAdCode();
                        // The area code from the fix is converted to a city code by StringUtil.
                        // Its first two characters serve as the province code, so it needs at
                        // least two characters.
                        String ccode = StringUtil.getCcode(adCode);
                        String pcode = ccode.substring(0, 2);
                        String mCity = "";
                        String mProvince = "";
                        // Province and city names come from the local LitePal tables. When no row
                        // matches, the name stays empty, but the city code still goes to the view.
                        List<Regions> provinces = DataSupport.where("pcode=?", pcode).find(Regions.class);
                        if (provinces != null && provinces.size() > 0) {
                            Regions province = provinces.get(0);
                            mProvince = province.getName();
                        }
                        List<City> cities = DataSupport.where("ccode=?", ccode).find(City.class);
                        if (cities != null && cities.size() > 0) {
                            City city = cities.get(0);
                            mCity = city.getName();
                        }
                        // Called on the first successful fix, after which location is stopped.
                        mServiceView.setCityAndPorvice(mProvince, mCity, ccode);
                        mAmapClient.stopLocation();
                        mAmapClient.unRegisterLocationListener(this);
                    } else {
                        mAmapClient.stopLocation();
                        mAmapClient.unRegisterLocationListener(this);
                    }
                }
            }
        });
        mAmapClient.startLocation();
    }
}
