/*
 * Event object carrying a single public int, selectIndex, to receivers.
 */
package com.landaren.jike.event;

public class OnPagerSelectEvent {
    /**
     * 通知FAT页面显示该页
     */
    public int selectIndex;
}
