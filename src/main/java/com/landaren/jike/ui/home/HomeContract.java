/*
 * Defines the MVP contract for the home screen. The Presenter takes user-driven actions such as
 * refresh, search, login, side-menu options and unread-message handling. The View exposes
 * navigation to other screens and setters through which the presenter pushes loaded data: banners,
 * tasks, orders, unread chat messages and one styled home block per layout style. Each side is
 * typed against the other through IBaseView<Presenter>.
 */
package com.landaren.jike.ui.home;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.home.model.Banner;
import com.landaren.jike.domain.home.model.HomeBizEvalBean;
import com.landaren.jike.domain.home.model.HomeBizFullImgBean;
import com.landaren.jike.domain.home.model.HomeBizSerBean;
import com.landaren.jike.domain.home.model.HomeScrollBlkBean;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.domain.home.model.HomeScrollSerBean;
import com.landaren.jike.domain.home.model.HomeTipsBean;
import com.landaren.jike.domain.home.model.Hub;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.domain.home.model.TaskAccept;
import com.landaren.jike.domain.home.model.TaskRelease;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public interface HomeContract {

    /**
     * IBasePresenter supplies the subscribe/unsubscribe pair, which LoginFragment drives from
     * onResume and onPause for its own presenter.
     */
    interface Presenter extends IBasePresenter {
        /**
         * Hands the presenter the current Profile. The View's showUser is the matching display
         * call.
         */
        void setUser(Profile user);
        void initGeo();
        void initMap();
        /**
         * 添加未读消息显示
         */
        void formUnreadMessage();

        /**
         * 开始搜索
         */
        void startSearch();

        void onRefresh();

        /**
         * 登入
         */
        void startLogin();

        void saveUnreadMessage();

        /**
         * The option is a plain string key chosen by the side view. The presenter decides what
         * each key does.
         */
        void sideViewClick(String option);
    }

    interface View extends IBaseView<Presenter> {
        /**
         * 刷新完成
         */
        void refreshComplete();
        /**
         * 获取intent数据
         */
        void getIntentData();
        /**
         * 显示用户身份
         * @param user
         */
        void showUser(Profile user);
        /**
         * 启动搜索页面
         */
        void startSeekActivity();


        /**
         * 启动登入页面
         */
        void startLoginActivity();
        /**
         * 启动设置页面
         */
        void startSettingActivity();
        /**
         * 设置轮播图信息
         */
        void setBanners(ArrayList<Banner> banners);
        /**
         * 设置任务发布信息
         */
        void setTaskReleases(ArrayList<TaskRelease> taskRelease);
        /**
         * 设置任务接收信息
         */
        void setTaskAccepts(ArrayList<TaskAccept> taskAccept);
        /**
         * 设置任务广场信息
         */
        void setTaskSquare(Hub.TaskSquareBean taskSquare);
        /**
         * 启动需求页面
         */

        void startTaskActivity(String id);

        void startWalletActivity(@NonNull String id);

        void startFriendActivity();

        void startBusinessActivity(@NonNull String id);

        void startMessageActivity(String id);

        void clearNotification();


        /**
         * Receives a list of strings; the parameter name keeps its capital letter as written.
         */
        void putItems(ArrayList<String> Items);

        void setOrders(ArrayList<OrderDetail> orders);

        /**
         * A LinkedHashSet keeps arrival order and drops duplicates by ChatMessage equality.
         */
        void refreshUnRead(LinkedHashSet<ChatMessage> messages);

        /**
         * Returned as a plain Collection, so callers get no set-specific API.
         */
        Collection<ChatMessage> getUnreadMessage();


        /**
         * Each setSytle method takes one MultiItemBean per layout style. The two banner styles
         * wrap a single HomeScrollCateBean, and the rest wrap a list of their bean type.
         */
        void setSytleBannerDef(MultiItemBean<HomeScrollCateBean> multiItemBean);
        void setSytleBannerLN(MultiItemBean<HomeScrollCateBean> multiItemBean);
        void setSytleScrollBlk(MultiItemBean<List<HomeScrollBlkBean>> multiItemBean);
        void setSytleScrollSer(MultiItemBean<List<HomeScrollSerBean>> multiItemBean);
        void setSytleScrollCate(MultiItemBean<List<HomeScrollCateBean>> multiItemBean);
        void setSytleKlotskiL(MultiItemBean<List<HomeScrollCateBean>> multiItemBean);
        void setSytleKlotskiR(MultiItemBean<List<HomeScrollCateBean>> multiItemBean);
        void setSytleBizSerFullimg(MultiItemBean<List<HomeBizFullImgBean>> multiItemBean);
        void setSytleBizSerSer(MultiItemBean<List<HomeBizSerBean>> multiItemBean);
        void setSytleBizSerEval(MultiItemBean<List<HomeBizEvalBean>> multiItemBean);
        void setSytleTips(MultiItemBean<List<HomeTipsBean>> multiItemBean);

        /**
         * Takes order details like setOrders, delivered through a separate call.
         */
        void setOrdersAccepts(ArrayList<OrderDetail> data);
    }
}
