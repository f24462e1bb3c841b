/*
 * Plain holder exposing a public list of Reson items.
 */
package com.landaren.jike.domain.task.model;

import com.landaren.jike.domain.report.model.Reson;

import java.util.List;

public class ResonList {

    public List<Reson> list;
}
