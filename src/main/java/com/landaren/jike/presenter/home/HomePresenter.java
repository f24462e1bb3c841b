/*
 * Loads and shows the home screen. Each subscribe shows the current user, reloads unread messages,
 * starts location on the first call only, and fetches the hub, and every subscription goes into
 * one CompositeSubscription that unsubscribe cancels. onRefresh fetches the hub JSON on a new
 * thread, checks the HTTP status and the body's code, turns each module's content into text and
 * parses the result with Gson. showHub then hands each section to the view on the main thread and
 * sends the ordered list of section keys. A location fix leads to initGeo, which stores a geo
 * value in JiKeApp.
 */
package com.landaren.jike.presenter.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.adapter.home.HomeViewHandle;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.home.HomeDataSource;
import com.landaren.jike.domain.home.model.HomeBizEvalBean;
import com.landaren.jike.domain.home.model.HomeBizFullImgBean;
import com.landaren.jike.domain.home.model.HomeBizSerBean;
import com.landaren.jike.domain.home.model.HomeScrollBlkBean;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.domain.home.model.HomeScrollSerBean;
import com.landaren.jike.domain.home.model.HomeTipsBean;
import com.landaren.jike.domain.home.model.Hub;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.home.HomeContract;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.LocationUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UnMessageUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter for the home hub. The hub is read as the raw JSON string, because each module's content
 * comes as a JSON value whose shape depends on its style (Hub.MultiItem.content is a String).
 */
public class HomePresenter extends BasePresenter implements HomeContract.Presenter {

    private HomeDataSource mHomeRepository;
    private HomeContract.View mHomeView;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Set to false by the first subscribe, so returning to the screen refreshes data but does not
     * start location again.
     */
    private boolean mFirstLoad = true;

    public HomePresenter(Context context, @NonNull HomeDataSource homeRepository,
                         @NonNull HomeContract.View homeView, View decorView) {
        super(context, decorView);
        mHomeRepository = homeRepository;
        mHomeView = homeView;
        mCompositeSubscription = new CompositeSubscription();
        mHomeView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        setUser(UserManager.getInstance().getUser());
        formUnreadMessage();
        if (mFirstLoad) {
            mFirstLoad = false;
            initMap();
        }
        // Runs on every subscribe, including the first, so the hub is fetched each time.
        onRefresh();
    }

    @Override
    public void unsubscribe() {
        // Cancels whichever hub, location, geo and message subscriptions are still running; the
        // composite stays usable for the next subscribe.
        mCompositeSubscription.clear();
    }

    @Override
    public void setUser(Profile user) {
        mHomeView.showUser(user);
    }

    /**
     * Encrypts the last fix into the "pin" header value every request sends.
     */
    @Override
    public void initGeo() {
        // getGeo runs on a new thread; a failure is only logged, and JiKeApp.mGlobalGeo keeps its
        // previous value.
        Subscription subscription = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return AmapUtil.getInstance().getGeo();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(String geo) {
                        // A static field, so the value is shared with every reader in the app
                        // process.
                        JiKeApp.mGlobalGeo = geo;
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Takes one AMap fix, then refreshes the geo header from it.
     */
    @Override
    public void initMap() {
        // Subscribing and observing both happen on the main thread. The LocationInfo passed to
        // onNext is not used, and each emitted fix calls initGeo, which adds one more subscription
        // to the composite.
        Subscription subscription = AmapUtil.getInstance().startLocation()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LocationUtil.LocationInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(LocationUtil.LocationInfo locationInfo) {
                        initGeo();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Shows the unread messages kept in JiKeApp (and the table they are saved to). A list already
     * on screen is refreshed even when nothing is left unread.
     */
    @Override
    public void formUnreadMessage() {
        Subscription subscription = UnMessageUtil.getUnreadMessages()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LinkedHashSet<ChatMessage>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(LinkedHashSet<ChatMessage> chatMessages) {
                        // Cases: 2 new messages clear the notification and refresh the list; none
                        // new but 3 shown refreshes the list with the empty set and keeps the
                        // notification; none new and none shown does nothing.
                        if (chatMessages.size() > 0) {
                            mHomeView.clearNotification();
                        }
                        if (chatMessages.size() > 0 || mHomeView.getUnreadMessage().size() > 0) {
                            mHomeView.refreshUnRead(chatMessages);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * UnMessageUtil writes JiKeApp's unread messages to the Message table, which StartActivity reads
     * back on the next start.
     */
    @Override
    public void saveUnreadMessage() {
        // There is no observeOn because nothing here touches the view, so the whole chain stays on
        // the background thread.
        Subscription subscription = UnMessageUtil.getUnreadMessages()
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<LinkedHashSet<ChatMessage>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(LinkedHashSet<ChatMessage> chatMessages) {
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void startSearch() {
        mHomeView.startSeekActivity();
    }

    @Override
    public void onRefresh() {
        Subscription subscription = Observable.fromCallable(new Callable<Hub>() {
            @Override
            public Hub call() throws Exception {
                // execute() is the blocking form of the call, which is why the block runs inside
                // fromCallable on a new thread; any exception thrown here ends in onError.
                Response<String> response = mHomeRepository.getHubString().execute();
                if (!response.isSuccessful()) {
                    // A status outside the success range uses the raw error body as the message,
                    // which onError shows in the snackbar and passes to HttpErrorUtil.
                    throw new Exception(response.errorBody().string());
                }
                JSONObject json = new JSONObject(response.body());
                int code = json.getInt("code");
                // A successful reply can still fail: any code other than 0 in the body becomes an
                // error message built by HttpErrorUtil.requestError from the code and "msg".
                if (code != 0) {
                    throw new Exception(HttpErrorUtil.requestError(code, json.optString("msg")));
                }
                // "data" is required, and a missing one throws a JSONException; a missing "multi"
                // just skips the loop below.
                JSONObject data = json.getJSONObject("data");
                JSONArray multi = data.optJSONArray("multi");
                // Each module's content is kept as its JSON text and typed by style in showHub.
                for (int i = 0; multi != null && i < multi.length(); i++) {
                    JSONObject item = multi.getJSONObject(i);
                    // isNull is true for both a missing key and JSON null, so those items keep no
                    // content. An object such as {"a":1} becomes the string {"a":1}, and a string
                    // value stays as it is.
                    if (!item.isNull("content")) {
                        item.put("content", item.get("content").toString());
                    }
                }
                // Gson reads the rewritten data, so each content field meets a string where Hub
                // expects one.
                return mGson.fromJson(data.toString(), Hub.class);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Hub>() {
                    @Override
                    public void onCompleted() {
                        // RxJava calls exactly one of onCompleted and onError, so the refresh
                        // indicator stops on either outcome; onNext runs before onCompleted, so
                        // the hub is shown first.
                        mHomeView.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mHomeView.refreshComplete();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Hub hub) {
                        showHub(hub);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Hands each non-empty hub section to the view and lists the section keys in display order.
     */
    private void showHub(Hub hub) {
        // A time_def of 0 or less leaves the saved seek timing unchanged; the cast cuts intvl to
        // an int.
        if (hub.time_def > 0) {
            AppConfig.getInstance().saveSeekTime(hub.time_def, hub.time_min, hub.time_max, (int) hub.intvl);
        }
        // Keys are added in display order: the fixed sections in the order below, then the multi
        // modules in server order. A section with a null or empty list gets no key and no setter
        // call, except task_square, which is listed whenever it is non-null.
        ArrayList<String> items = new ArrayList<>();
        if (hub.banners != null && hub.banners.size() > 0) {
            items.add(HomeViewHandle.BANNER_STR);
            mHomeView.setBanners(hub.banners);
        }
        if (hub.orders != null && hub.orders.size() > 0) {
            items.add(HomeViewHandle.ORDERS_STR);
            mHomeView.setOrders(hub.orders);
        }
        if (hub.orders_accepts != null && hub.orders_accepts.size() > 0) {
            items.add(HomeViewHandle.ORDERS_ACCEPTS_STR);
            mHomeView.setOrdersAccepts(hub.orders_accepts);
        }
        if (hub.task_releases != null && hub.task_releases.size() > 0) {
            items.add(HomeViewHandle.TASK_RELEASE_STR);
            mHomeView.setTaskReleases(hub.task_releases);
        }
        if (hub.task_accepts != null && hub.task_accepts.size() > 0) {
            items.add(HomeViewHandle.TASK_ACCEPTS_STR);
            mHomeView.setTaskAccepts(hub.task_accepts);
        }
        if (hub.task_square != null) {
            items.add(HomeViewHandle.TASK_SQUARE_STR);
            mHomeView.setTaskSquare(hub.task_square);
        }
        if (hub.multi != null) {
            for (Hub.MultiItem item : hub.multi) {
                // A module with a null style or null content is dropped, and a style already in
                // the list is skipped, so only the first module of each style reaches the view.
                if (item.style == null || item.content == null || items.contains(item.style)) {
                    continue;
                }
                switch (item.style) {
                    case HomeViewHandle.HUB_STYLE_BANNER_DEF_STR:
                        // The two banner styles decode content as one HomeScrollCateBean object;
                        // every other style below expects a JSON array.
                        mHomeView.setSytleBannerDef(toBean(item, new TypeToken<HomeScrollCateBean>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_BANNER_L_N_STR:
                        mHomeView.setSytleBannerLN(toBean(item, new TypeToken<HomeScrollCateBean>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_SCROLL_BLK_STR:
                        mHomeView.setSytleScrollBlk(toBean(item, new TypeToken<List<HomeScrollBlkBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_SCROLL_SER_STR:
                        mHomeView.setSytleScrollSer(toBean(item, new TypeToken<List<HomeScrollSerBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_SCROLL_CATE_STR:
                        mHomeView.setSytleScrollCate(toBean(item, new TypeToken<List<HomeScrollCateBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_KLOTSKI_L_STR:
                        mHomeView.setSytleKlotskiL(toBean(item, new TypeToken<List<HomeScrollCateBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_KLOTSKI_R_STR:
                        mHomeView.setSytleKlotskiR(toBean(item, new TypeToken<List<HomeScrollCateBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_BIZ_SER_FULLIMG_STR:
                        mHomeView.setSytleBizSerFullimg(toBean(item, new TypeToken<List<HomeBizFullImgBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_BIZ_SUP_SER_STR:
                        mHomeView.setSytleBizSerSer(toBean(item, new TypeToken<List<HomeBizSerBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_BIZ_SER_EVAL_STR:
                        mHomeView.setSytleBizSerEval(toBean(item, new TypeToken<List<HomeBizEvalBean>>() {}));
                        break;
                    case HomeViewHandle.HUB_STYLE_TIPS_DEF_STR:
                        mHomeView.setSytleTips(toBean(item, new TypeToken<List<HomeTipsBean>>() {}));
                        break;
                    default:
                        // Here continue applies to the for loop, so a style not handled above
                        // skips items.add and is never listed.
                        continue;
                }
                // Reached only after a matching case's break.
                items.add(item.style);
            }
        }
        // Sent last, after every setter, so the view already holds each section's data when it
        // receives the keys.
        mHomeView.putItems(items);
    }

    /**
     * Copies head and style and parses the content text with Gson. The anonymous TypeToken
     * subclasses in showHub keep the full generic type, such as List<HomeTipsBean>, which a plain
     * Class object cannot express.
     */
    private <T> MultiItemBean<T> toBean(Hub.MultiItem item, TypeToken<T> type) {
        MultiItemBean<T> bean = new MultiItemBean<>();
        bean.head = item.head;
        bean.style = item.style;
        bean.content = mGson.fromJson(item.content, type.getType());
        return bean;
    }

    @Override
    public void startLogin() {
        mHomeView.startLoginActivity();
    }

    /**
     * Maps a side menu entry to its screen. The screens that need an account get the uid, which is
     * null before login.
     */
    @Override
    public void sideViewClick(String option) {
        String uid = AppConfig.getInstance().getUid();
        // Unknown options fall to default and do nothing; startFriendActivity and
        // startSettingActivity take no uid.
        switch (option) {
            case "任务":
                mHomeView.startTaskActivity(uid);
                break;
            case "钱包":
                mHomeView.startWalletActivity(uid);
                break;
            case "消息":
                mHomeView.startMessageActivity(uid);
                break;
            case "生意":
                mHomeView.startBusinessActivity(uid);
                break;
            case "邀请好友":
                mHomeView.startFriendActivity();
                break;
            case "设置":
                mHomeView.startSettingActivity();
                break;
            default:
                break;
        }
    }
}
