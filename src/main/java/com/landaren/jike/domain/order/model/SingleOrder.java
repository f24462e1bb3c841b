/*
 * Plain data holder with public fields and no behaviour; its list field holds Cc values from the
 * service model package.
 */
package com.landaren.jike.domain.order.model;

import com.landaren.jike.domain.service.model.Cc;

import java.util.List;

public class SingleOrder {
    public String sid;
    public String name;
    public String remarks;
    public int num;
    public String skuName;
    public int price;
    public int lt;
    public int time;
    public List<Cc> cc; //服务多一个多选配置
}
