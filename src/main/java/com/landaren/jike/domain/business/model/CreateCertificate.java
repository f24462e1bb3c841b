/*
 * Payload of the create call; BusinessRemote emits only its id string.
 */
package com.landaren.jike.domain.business.model;

public class CreateCertificate {

    public String id;

}
