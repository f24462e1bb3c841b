/*
 * Wraps the list of collected service entries that getCollectServiceList emits.
 */
package com.landaren.jike.domain.collect.model;

import java.util.List;

public class CollectServiceListBean {
    public List<CollectServiceBean> list;
}
