/*
 * Full certificate record, emitted unchanged by BusinessRemote.getCertificate on code 0.
 */
package com.landaren.jike.domain.business.model;

public class GetCertificate {

    public String id;
    public int type;
    public String typename;
    public String no;
    public int status;
    public String uid;
    public String img;

}
