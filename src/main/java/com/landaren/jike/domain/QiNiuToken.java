/*
 * Upload token returned by getQnUpToken inside BaseModel, with its exp value.
 */
package com.landaren.jike.domain;

public class QiNiuToken {
    public int exp;
    public String uptoken;

}
