/*
 * Drives the service search screen: it builds query maps, runs them through SeekDataSource on a
 * new thread, and pushes each result to SeekListContract.View on the main thread. requestSeek
 * replaces the list and rebuilds the quick-option state (mOptions, mTag, mProps, mSuppliers),
 * while loadMoreSeek only appends pages. User events such as tag clicks and supplier picks update
 * that state, and onSumbit hands mAddress, mTag, mProps and mSuppliers to the order page. Each
 * request's Subscription is added to mCompositeSubscription. Errors are logged, passed to
 * HttpErrorUtil and shown in a snackbar.
 */
package com.landaren.jike.presenter.seek;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.seek.SeekDataSource;
import com.landaren.jike.domain.seek.model.Banner;
import com.landaren.jike.domain.seek.model.IndexTitle;
import com.landaren.jike.domain.seek.model.Indexe;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Seek;
import com.landaren.jike.domain.seek.model.SeekIndex;
import com.landaren.jike.domain.seek.model.SeekServer;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.domain.service.ServiceDetailRepository;
import com.landaren.jike.domain.service.local.ServiceDetailLocal;
import com.landaren.jike.domain.service.remote.ServiceDetailRemote;
import com.landaren.jike.handler.UrlSchemeHandler;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.seek.SeekListContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SeekPresenter extends BasePresenter implements SeekListContract.Presenter {

    /**
     * Pairs an option's display text with its request code. requestSeek rebuilds the list from the
     * quick options, so tag text picked in the view can be turned back into the code that getQuick
     * and getSupplier send.
     */
    public class SimpleOption {
        public String text;
        public String code;
    }

    private SeekListContract.View mSeekListView;
    private SeekDataSource mSeekDataSource;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Set by requestSeek from the chosen address's coordinates and passed on by listItemClick and
     * getGeo. A search without coordinates leaves the earlier value in place.
     */
    private String mGeoStr;

    // 请求参数
    private long mTime;          // 默认时间
    private long mTimeMin;       // 最小时间
    private long mTimeMax;       // 最大时间
    private int mIntvl;          // 两个时间之间的间隔
    /**
     * The lt value from the last search response, which onClickTime passes to the time dialog.
     */
    private int mLt;
    private String mTag;         // 选中的类型
    private List<SimpleOption> mOptions;

    // Banner 的数据
    private Banner mBanner;

    // Quick 的数据
    private List<Quicks.OptionsBean.PropsBean> mProps; // 选择的类型的 Qucik 数据
    private Suppliers mSuppliers;      // 选中的供应商
    private Address mAddress;          // 选择的地址

    private String mServiceCount;
    private long mServiceTime;

    private boolean mIsBest;

    public SeekPresenter(Context context, SeekDataSource seekDataSource, SeekListContract.View seekListView, View decorView) {
        super(context, decorView);
        mSeekDataSource = seekDataSource;
        mSeekListView = seekListView;
        mCompositeSubscription = new CompositeSubscription();
        // Registers itself with the view so the view's callbacks reach this presenter.
        mSeekListView.setPresenter(this);
        mOptions = new ArrayList<>();
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
    }

    /*
     * 网络请求：
     */
    @Override
    public void requestSeek(@NonNull String q, int lt, long time) {
        mSeekListView.startSearch();
        HashMap<String, Object> reqSeekParams = new HashMap<>();
        reqSeekParams.put("q", q);
        // Always asks for the first page of 20; loadMoreSeek requests later pages with a skip and
        // limit given by the caller.
        reqSeekParams.put("skip", String.valueOf(0));
        reqSeekParams.put("limit", String.valueOf(20));

        // A time of 0 means none was chosen, so the key is left out of the query.
        if (0 != time) {
            reqSeekParams.put("time", time);
        }

        if (mAddress != null && mAddress.getGeo() != null && mAddress.getGeo().coordinates != null) {
            Geo geo = mAddress.getGeo();
            // Joins coordinate 0 and coordinate 1 with a comma, e.g. {120.1, 30.2} becomes
            // "120.1,30.2".
            mGeoStr = geo.coordinates[0] + "," + geo.coordinates[1];
            reqSeekParams.put("geo", mGeoStr);
        }

        Subscription subscription = mSeekDataSource.getSeek(reqSeekParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Seek>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Seek seek) {
                        List<SeekServer> mListData = new ArrayList<>();
                        mSeekListView.setIsLoadMore(true);
                        mSeekListView.loadComplete();
                        boolean isBest = false;

                        // Stores the server's time bounds; onClickTime later overwrites them with
                        // values from AppConfig.
                        mTime = seek.time_def;
                        mTimeMin = seek.time_min;
                        mTimeMax = seek.time_max;
                        mIntvl = seek.intvl;
                        mLt = seek.lt;

                        // The header time is only set when the response carries a time, and it
                        // shows lt and time_def rather than time itself.
                        if (0 != seek.time) {
                            mSeekListView.setHeadTime(seek.lt, seek.time_def);
                        }

                        // A non-null type switches the screen to the web page from weburl and
                        // skips list, state, empty and quick handling entirely.
                        if (null != seek.type) {
                            mSeekListView.showWebView(seek.weburl);
                        } else {
                            mSeekListView.hideWebView();

                            if (null != seek.list) {
                                // Items with best==1 go to the header via initSeekHead instead of
                                // the list, and each such item makes its own call. All other items
                                // are collected for putItems.
                                for (int i = 0; i < seek.list.size(); i++) {
                                    if (seek.list.get(i).best == 1) {
                                        SeekServer item = seek.list.get(i);
                                        mSeekListView.initSeekHead(item, true, seek.coupons);
                                        isBest = true;
                                    } else {
                                        mListData.add(seek.list.get(i));
                                    }
                                }
                            }

                            // Without any best item the header is still called, with null and
                            // false, so it receives the coupons either way.
                            if (!isBest) {
                                mSeekListView.initSeekHead(null, false, seek.coupons);
                            }

                            mSeekListView.setShowQbutton(seek.showQbtn);
                            mSeekListView.putItems(mListData);
                            // seekState
                            if (seek.list != null && seek.list.size() > 0 && seek.list.get(0).best == 1 && seek.count > 0) {
                                mSeekListView.setSeekState(String.format("以下为其他符合条件服务，共%d个", seek.count));
                            } else if (seek.count > 0) {
                                mSeekListView.setSeekState(String.format("为你找到%d位符合条件的服务者,用时%s秒", seek.count, seek.cost));
                            } else {
                                mSeekListView.setSeekState("");
                            }

                            // empty
                            if (seek.list == null || seek.list.size() == 0) {
                                mSeekListView.showEmptyView();
                                mSeekListView.setEmptyImage(seek.illus, seek.wp, seek.rp);
                                mSeekListView.setEmptyTip(seek.tips);
                            } else {
                                mSeekListView.hideEmptyView();
                            }

                            // quicks
                            if (seek.quicks == null || seek.quicks.options == null) {
                                mSeekListView.hideQuickLayout();
                            } else {
                                mSeekListView.showQuickLayout();
                                List<Quicks.OptionsBean> qoList = seek.quicks.options;
                                // Used when no option has seled==1, so handleQuicks then works
                                // with whatever a freshly constructed node holds.
                                Quicks.OptionsBean qo = new Quicks.OptionsBean(); // default quick node

                                List<String> tags = new ArrayList<>();
                                // mOptions is rebuilt from scratch so codes from an earlier search
                                // cannot match tag text from this one.
                                mOptions.clear();
                                for (Quicks.OptionsBean opt : qoList) {
                                    SimpleOption so = new SimpleOption();
                                    so.text = opt.text;
                                    so.code = opt.code;
                                    mOptions.add(so);
                                    // If several options have seled==1, the last one wins.
                                    if (1 == opt.seled) {
                                        qo = opt;
                                    }
                                    tags.add(opt.text);
                                }
                                mSeekListView.setIndexTitle(seek.quicks.title);
                                mSeekListView.setUnit(qo.unit);
                                mSeekListView.setTags(tags);
                                // Applies the selected option's suppliers and props, which sets
                                // mTag and mProps and possibly mSuppliers for the order page.
                                handleQuicks(qo);
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public boolean editorSeek(@NonNull TextView v, int actionId, @NonNull KeyEvent event) {
        boolean handled = false;
        // Fires on the keyboard's search action or on an Enter key event. event is checked for
        // null because editor actions can arrive without one. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            mSeekListView.search();
            handled = true;
        }
        return handled;
    }

    @Override
    public void releaseTaskViewClick() {
        mSeekListView.startReleaseTask();
    }

    @Override
    public void listItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        // The adapter's item at this position must be a SeekServer. It is sent to the detail page
        // with the geo string of the last requestSeek.
        SeekServer se = (SeekServer) parent.getItemAtPosition(position);
        mSeekListView.startServeDetail(se, mGeoStr);
    }

    @Override
    public void getSeekIndex(long uat) {
        Subscription subscription = mSeekDataSource.getSeekIndex(uat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SeekIndex>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(SeekIndex seekIndex) {
                        if (seekIndex != null) {
                            ArrayList<IndexTitle> list = new ArrayList<>();
                            ArrayList<List<Tag>> childs = new ArrayList<>();

                            List<Banner> banners = seekIndex.banners;
                            if (banners != null && banners.size() > 0) {
                                // Only the first banner is kept for onClickBanner and supplies the
                                // title, though all banners go to the image view.
                                mBanner = banners.get(0);
                                mSeekListView.setBannerImage(banners);
                                mSeekListView.setIndexBannerTitle(banners.get(0).title);
                            }

                            ArrayList<Indexe> indexes = new ArrayList<>();
                            indexes.addAll(seekIndex.indexes);

                            // Each index becomes one group title with its icon and name, and its
                            // tags become the child list at the same position, so group i and
                            // child list i correspond.
                            for (Indexe value : indexes) {
                                IndexTitle indexTitle = new IndexTitle();
                                indexTitle.icon = value.getIco();
                                indexTitle.name = value.getName();
                                list.add(indexTitle);
                                childs.add(value.getTags());
                            }
                            mSeekListView.putGroupItems(list);
                            mSeekListView.putChildItems(childs);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getSeekTip(@NonNull String q) {
        // The returned tags go straight to the view as hints.
        Subscription subscription = mSeekDataSource.getSeekTip(q)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Tag>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(List<Tag> tags) {
                        mSeekListView.putQueHits(tags);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * The loading indicator is hidden in both onNext and onError.
     */
    @Override
    public void getQuick(@NonNull String code, int lt, long time) {
        mSeekListView.showQuickLoading();
        Subscription subscription = mSeekDataSource.getQuick(code, lt, time)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Quicks.OptionsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        mSeekListView.hideQuickLoading();
                    }

                    @Override
                    public void onNext(Quicks.OptionsBean quicks) {
                        mSeekListView.hideQuickLoading();
                        // The returned option replaces the supplier, tag and props in the same way
                        // the preselected option does after a search.
                        handleQuicks(quicks);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getSupplier(@NonNull String tag, int lt, long time) {
        String code = null;
        // Maps tag text back to a code from the last search. There is no break, so the last
        // matching option wins; with no match, code stays null and is still sent.
        for (SimpleOption so : mOptions) {
            if (so.text.equals(tag)) {
                code = so.code;
            }
        }
        Subscription subscription = mSeekDataSource.getSupplier(code, lt, time)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Suppliers>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(List<Suppliers> suppliers) {
                        handleSupplier(suppliers);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /*
     * 用户事件：
     */
    @Override
    public void onClickSeek(@NonNull String q) {
        // A search started by a click begins with lt and time both 0, so no time key is sent.
        mSeekListView.setServiceName(q);
        requestSeek(q, 0, 0);
    }

    @Override
    public void onClickAddress() {
        mSeekListView.showAddress();
    }

    @Override
    public void onClickTime() {
        // Values come from AppConfig rather than the last response and replace mTime, mTimeMin,
        // mTimeMax and mIntvl. mLt keeps the last response's value.
        HashMap<String, Long> seekTime = AppConfig.getInstance().getSeekTime();
        mTime = seekTime.get("time_def");
        mTimeMin = seekTime.get("minTime");
        mTimeMax = seekTime.get("maxTime");
        // interlTime is turned into text and then parsed, e.g. a stored 30 becomes "30" and then
        // int 30.
        mIntvl = Integer.parseInt(seekTime.get("interlTime") + "");
        mSeekListView.showTimeDailog(mTime, mTimeMin, mTimeMax, mIntvl, mLt);
    }

    @Override
    public void onClickTag(@NonNull String selectTagName, int lt, long time) {
        // mTag is set to the clicked text at once; handleQuicks sets it again from the returned
        // option's text.
        mTag = selectTagName;
        String code = null;
        // The first matching option wins here because of the break, unlike getSupplier. A null
        // code is passed to getQuick when nothing matches.
        for (SimpleOption so : mOptions) {
            if (so.text.equals(selectTagName)) {
                code = so.code;
                break;
            }
        }
        getQuick(code, lt, time);
    }

    @Override
    public void showSupplier() {
        mSeekListView.showSuppliers();
    }

    @Override
    public void hideSupplier() {
        mSeekListView.hideSuppliers();
    }

    @Override
    public void onClickSupplierItem(@NonNull Suppliers supplier) {
        mSuppliers = supplier;
        // The displayed price is price in cents with two decimals. This also replaces the supplier
        // that onSumbit will send.
        String priceStr = MathUtil.get2PointNumber(supplier.price);
        mSeekListView.setPrice(priceStr);
        mSeekListView.setSuppliersTitle(supplier.name, supplier.avatar);
    }

    @Override
    public void onSumbit() {
        // Passes whatever was last set; mSuppliers stays null if no supplier has been selected
        // yet.
        mSeekListView.turnToOrderPager(mAddress, mTag, mProps, mSuppliers);
    }

    @Override
    public void onClickBanner() {
        // There is no banner until getSeekIndex has delivered one, so a click before then does
        // nothing.
        if (mBanner != null) {
            UrlSchemeHandler.handleActionClick(mContext, mBanner.action, mDecorView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, int lt, long t, String q) {
        // Cancelled results are ignored, and only request code 104 with an address extra is acted
        // on.
        if (resultCode == Activity.RESULT_OK) {

            // 104: 选择地址
            if (requestCode == 104 && null != data && null != data.getExtras()) {
                Address address = data.getExtras().getParcelable("address");

                if (null != address) {
                    // The address must be stored before requestSeek, because requestSeek reads
                    // mAddress for the geo parameter. The static JiKeApp.mAddress receives the
                    // same object.
                    mAddress = address;
                    JiKeApp.mAddress = address; // cache

                    mSeekListView.setAddress(address);
                    requestSeek(q, lt, t);
                }
            }
        }
    }

    @Override
    public void loadMoreSeek(String q, int skip, int limit, int lt, long time) {
        // Builds the same query as requestSeek but with the caller's skip and limit, e.g. skip 20
        // and limit 20 ask for the second page of 20.
        HashMap<String, Object> reqSeekParams = new HashMap<>();
        reqSeekParams.put("q", q);
        reqSeekParams.put("skip", String.valueOf(skip));
        reqSeekParams.put("limit", String.valueOf(limit));

        if (0 != time) {
            reqSeekParams.put("time", time);
        }

        if (mAddress != null && mAddress.getGeo() != null && mAddress.getGeo().coordinates != null) {
            Geo geo = mAddress.getGeo();
            // Uses a local geo string, so mGeoStr is not updated by paging.
            String geoStr = geo.coordinates[0] + "," + geo.coordinates[1];
            reqSeekParams.put("geo", geoStr);
        }

        Subscription subscription = mSeekDataSource.getSeek(reqSeekParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Seek>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Seek seek) {
                        ArrayList<SeekServer> mListData = new ArrayList<>();
                        // A null or empty page turns loading more off; any items turn it back on.
                        if (seek.list != null && seek.list.size() > 0) {
                            mSeekListView.setIsLoadMore(true);
                        } else {
                            mSeekListView.setIsLoadMore(false);
                        }
                        if (null != seek.list) {
                            for (SeekServer server :
                                    seek.list) {
                                // Best items are left out of appended pages, since the header
                                // already holds the best item set by requestSeek.
                                if (server.best != 1) {
                                    mListData.add(server);
                                }

                            }
                        }
                        // Items are appended to the list already shown rather than replacing it.
                        mSeekListView.addItems(mListData);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Order matters: supplier price and title are set before the tag and props. mTag and mProps
     * are kept for the order page.
     */
    public void handleQuicks(Quicks.OptionsBean quicks) {
        // Also called with the fallback node from requestSeek. handleSupplier accepts null
        // suppliers, but the text and props go to the view whatever they hold.
        handleSupplier(quicks.suppliers);          // supplier
        mTag = quicks.text;                        // subject
        mSeekListView.setSelect(quicks.text);      // tag
        mSeekListView.putPropItems(quicks.props);  // prop
        mProps = quicks.props;                     // props
    }

    public void handleSupplier(List<Suppliers> suppliers) {
        // When no supplier is selected, the price is read from this new Suppliers object and
        // mSuppliers keeps its previous value.
        Suppliers supplier_seled = new Suppliers();
        if (suppliers != null) {
            for (Suppliers su : suppliers) {
                // With several entries marked seled==1, the last one becomes mSuppliers.
                if (1 == su.seled) {
                    supplier_seled = su;
                    mSuppliers = supplier_seled;
                }
            }
        }
        String priceStr = MathUtil.get2PointNumber(supplier_seled.price);
        mSeekListView.setPrice(priceStr);

        // The title shows the first supplier in the list, which need not be the selected one. A
        // null or empty list leaves the title and the list untouched.
        if (suppliers != null && suppliers.size() > 0) {
            mSeekListView.setSuppliersTitle(suppliers.get(0).name, suppliers.get(0).avatar);
            mSeekListView.putSuppliersItems(suppliers);
        }
    }

    @Override
    public void setQuickServiceCount(String num) {
        mServiceCount = num;
    }

    @Override
    public void setQuickServiceTime(long time) {
        mServiceTime = time;
    }

    @Override
    public void postMyCoupon(final String icouponId) {
       // Claims the coupon through ServiceDetailRepository, built from its remote and local
       // singletons, rather than through mSeekDataSource.
       Subscription subscribe =  ServiceDetailRepository.getInstance(ServiceDetailRemote.getInstance(), ServiceDetailLocal.getInstance())
                .postMyCoupon(icouponId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // On success the view is told which coupon id was claimed. Failures are
                        // reported only through HttpErrorUtil and the snackbar, without Logger.
                        SnackbarUtil.getInstance().make(mDecorView, "领取成功", 0);
                        mSeekListView.onPostMyCouponSuccess(icouponId);
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public String getGeo() {
        // Null until requestSeek has run with an address that has coordinates.
        return mGeoStr;
    }
}
