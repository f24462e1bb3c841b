/*
 * Payload of the certificate list call; BusinessRemote passes on only list.
 */
package com.landaren.jike.domain.business.model;

import java.util.List;

public class CertificatesList {

    public long updatedAt;
    public List<Certificates> list;

}
