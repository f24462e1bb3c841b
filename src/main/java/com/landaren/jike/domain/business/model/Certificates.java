/*
 * One entry of the certificate list: id, typename and an int status.
 */
package com.landaren.jike.domain.business.model;

public class Certificates {

    public String id;
    public String typename;
    public int status;

}
