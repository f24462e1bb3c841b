/*
 * Wraps a list of ServiceDetail; getServiceDetails and getMyService are declared to emit it.
 */
package com.landaren.jike.domain.service.model;

import java.util.List;

public class ServiceList {
    public List<ServiceDetail> list;
}
