/*
 * Payload returned by getHub: four long timing values, banners, multi sections, a task square
 * summary, two OrderDetail lists, and the task release and task accept lists.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;
import com.landaren.jike.domain.order.detail.model.OrderDetail;

import java.util.ArrayList;

public class Hub {
    public long time_max;
    public long time_min;
    public long time_def;
    public long intvl;

    public ArrayList<Banner> banners;
    public ArrayList<MultiItem> multi;
    public TaskSquareBean task_square;
    public ArrayList<OrderDetail> orders;
    public ArrayList<OrderDetail> orders_accepts;
    public ArrayList<TaskRelease> task_releases;
    public ArrayList<TaskAccept> task_accepts;

    /**
     * Keeps content as a String. MultiItemBean has the same head and style but a typed content,
     * for callers that convert it.
     */
    public static class MultiItem {
        public MultiItemHead head;
        public String style;
        public String content;
    }

    public static class MultiItemHead {
        public String title;
        public String en;
        public String style;
        public Action action;
    }

    public static class TaskSquareBean {

        public int count;
        public ArrayList<String> descs;
    }
}
