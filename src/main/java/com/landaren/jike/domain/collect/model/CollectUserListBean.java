/*
 * Wraps the list of collected user entries emitted by getCollectUserList.
 */
package com.landaren.jike.domain.collect.model;

import java.util.List;

public class CollectUserListBean {
    public List<CollectUserBean> list;
}
