package com.landaren.jike.domain.global;

import java.io.Serializable;

/**
 * Serializable, so any field added here must also be serializable or serializing an Action will
 * fail.
 */
public class Action implements Serializable {
    /**
     * title : 跳转标题
     * type : goView
     * nop : 页面编码
     * url : 外链地址
     * spu : 商品编码
     */

    public String title;
    public String type;
    public int nop;
    public String url;
    public String spu;
}
