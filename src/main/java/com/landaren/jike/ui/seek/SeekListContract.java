/*
 * Declares the contract between the search list's presenter and its view. Presenter receives
 * queries, paging, taps and form input. View receives item lists, header data, visibility toggles
 * and requests to open other screens. IBaseView<Presenter> ties each view to this Presenter type.
 * The coupon link shows the loop: SeekHeadLayout calls postMyCoupon, and View declares
 * onPostMyCouponSuccess and initSeekHead with the same signatures as SeekHeadLayout's own methods.
 */
package com.landaren.jike.ui.seek;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.seek.model.Banner;
import com.landaren.jike.domain.seek.model.IndexTitle;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.SeekServer;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.ArrayList;
import java.util.List;

public interface SeekListContract {
    public interface Presenter extends IBasePresenter {
        /**
         * The lt and time pair travels together through the search, paging, quick, supplier, tag
         * and result calls.
         */
        void requestSeek(@NonNull String q, int lt, long time);

        void getSeekIndex(long uat);

        void getSeekTip(@NonNull String keyWord);

        /**
         * skip and limit select a later page of the same query; View offers addItems alongside
         * putItems for appending.
         */
        void loadMoreSeek(String q, int skip, int limit, int lt, long time);

        /**
         * Takes the same parameters as AdapterView.OnItemClickListener.onItemClick.
         */
        void listItemClick(@NonNull AdapterView<?> parent, @NonNull android.view.View view, int position, long id);

        /**
         * Mirrors the parameters and boolean return of
         * TextView.OnEditorActionListener.onEditorAction.
         */
        boolean editorSeek(@NonNull TextView textView, int actionId, @NonNull KeyEvent keyEvent);

        void setQuickServiceTime(long time);

        void setQuickServiceCount(String count);

        void getQuick(@NonNull String code, int lt, long time);

        void getSupplier(@NonNull String tag, int lt, long time);

        void onClickTag(@NonNull String selectTagName, int lt, long time);

        void onClickSeek(@NonNull String keyWord);

        void onClickSupplierItem(@NonNull Suppliers suppliers);

        /**
         * Called by SeekHeadLayout with the id of the clicked coupon.
         */
        void postMyCoupon(String icid);

        /**
         * Adds the current lt, time and q to the usual activity-result parameters.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data, int lt, long time, String q);

        void onSumbit();
        //显示释放意愿
        void releaseTaskViewClick();

        // 显示轮播分类
        void onClickBanner();

        //显示时间
        void onClickTime();

        //显示地址
        void onClickAddress();

        void hideSupplier();

        /**
         * Returns a string; View.startServeDetail takes a geo string as well.
         */
        String getGeo();

        void showSupplier();
    }

    /**
     * Because this nested interface is named View, listItemClick has to spell out
     * android.view.View in full.
     */
    public interface View extends IBaseView<Presenter> {
        //展示地址
        void setAddress(@NonNull Address address);
        //展示供应商列表
        void putItems(List<SeekServer> mItemArray);

        void addItems( List<SeekServer> mItemArray);

        //显示时间选择界面
        void showTimeDailog(long time, long timeMin, long timeMax, int intvl, int lt);

        /**
         * Receives the same lt and time pair that the presenter calls carry.
         */
        void setHeadTime(int lt, long time);
        //显示价格
        void setPrice(@NonNull String price);

        void setUnit(@NonNull String unit);
        // 显示tag
        void setTags(@NonNull List<String> tagList);
        //快捷下单
        void turnToOrderPager(@NonNull Address address, @NonNull String serviceName, @NonNull List<Quicks.OptionsBean.PropsBean> props, @NonNull Suppliers supplier);

        void setServiceName(@NonNull String name);
        // 显示banner标题
        void setIndexBannerTitle(@NonNull String title);
        // 显示服务类型
        void setIndexTitle(@NonNull String title);

        void showAddress();

        void showBannerContent(String url, String title);
        // 显示供应商列表
        void showSuppliers();

        void hideSuppliers();

        // 显示快捷布局
        void showQuickLayout();
        // 隐藏快捷布局
        void hideQuickLayout();

        void setSeekState(String state);

        void setShowQbutton(String showQbutton);

        void setSelect(String which);

        /**
         * Has the same signature as SeekHeadLayout.onPostMyCouponSuccess.
         */
        void onPostMyCouponSuccess(String id);
        // 优惠卷
        void initSeekHead( SeekServer best, boolean isBest, List<Coupon> couponList);

        void startReleaseTask();

        // 轮播
        void setBannerImage(@NonNull List<Banner> banners);

        // 种类大分类
        void putGroupItems(@NonNull List<IndexTitle> groupItems);

        void putChildItems(@NonNull ArrayList<List<Tag>> childItems);

        void putSuppliersItems(@NonNull List<Suppliers> items);

        void startServeDetail(@NonNull SeekServer seekServer, String geo);

        void search();

        void putQueHits(@NonNull List<Tag> tags);

        void startSearch();

        void putPropItems(@NonNull List<Quicks.OptionsBean.PropsBean> props);

        /**
         * wp and rp are doubles, unlike the int and long values used elsewhere in this
         * contract.
         */
        void setEmptyImage(String emptyUrl, double wp, double rp);
        void setIsLoadMore(boolean loadmore);
        void setSuppliersTitle(@NonNull String name, @NonNull String imgUrl);

        void setEmptyTip(String emptyStr);

        void loadComplete();

        void hideIndex();
        void showIndex();

        void showEmptyView();
        void hideEmptyView();


        void showWebView(String url);

        void selectionTop();

        void hideQuickLoading();


        void hideWebView();

        void showQuickLoading();
    }
}
