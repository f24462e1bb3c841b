/*
 * Response model listing Category entries.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.Category;

import java.util.List;

public class GuideResponse {
    public List<Category> categories;
}
