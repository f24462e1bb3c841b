/*
 * Request body for looking up one address; its id is held as a String rather than a number.
 */
package com.landaren.jike.model.request;

public class GetAddressByIdRequest  extends BaseRequest{
   public String id;
}
