/*
 * Response model listing Area entries.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.Area;

import java.util.List;

public class GetAllAreaResponse {
    public List<Area> areas;
}
