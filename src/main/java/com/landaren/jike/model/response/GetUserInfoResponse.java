/*
 * Response model wrapping one UserInfo.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.UserInfo;

public class GetUserInfoResponse {
    public UserInfo userInfo;
}
