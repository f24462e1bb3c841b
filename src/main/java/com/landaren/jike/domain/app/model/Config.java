/*
 * Holds the app start-up configuration in public fields filled from the server response. Nested
 * classes group the resource base addresses, page links, default images and withdrawal limits.
 * ConfigRemoteDataSource copies most of these values into shared preferences, and
 * ConfigLocalDataSource stores the region list.
 */
package com.landaren.jike.domain.app.model;

import java.util.List;

/**
 * Description
 * App启动配置的信息
 */
public class Config {

    public List<String> seek_hints; // 找人搜索提示
    public Default defaults;        //默认头像、封面等数据
    /**
     * Stored in preferences under the key uat, the same name as the argument getAppConfig takes.
     */
    public long updatedAt;             // 配置更新时间
    public UrisBean uris;              //图片、web和接口的地址
    public PagesBean pages;             //相关页面url
    /**
     * Regions with their cities; these go to local storage and are not written to preferences.
     */
    public List<Regions> regions;
    public WithDrawal withdrawal;       //提现相关的配置

    public  static class UrisBean {
        public String img;
        public String web;
        public String plt;
    }

    public static class PagesBean {
        public String ser_ag;
        public String pay_sec;
        public String privacy;
        public String cp_ag;
        public String terms;
    }

    public static class Default {

        public String avatar;               //默认头像
        public String notify_avatar;        //通知头像
        public String blank;                //默认背景
        public String blank_ser;            //服务封面
        public String map_china;            //中国地图
    }

     /**
      * Every limit is a string, and each one is copied into preferences under its own field name.
      */
     public static class WithDrawal{
        public String rates;
        public String hf_max;
        public String hf_min;
        public String max;
        public String min;
        public String f_lim;
        public String f_ct;
    }

}
