package com.landaren.jike.domain.report.model;

import java.util.List;

/**
 * Payload of the reasons response: the list plus its update time.
 */
public class ResonList {
    public long updatedAt;
    public List<Reson> list;
}
