/*
 * Holds the header values that JsonRequestWithHeard copies into a request; null fields are
 * skipped.
 */
package com.landaren.jike.domain;

public class Hearder {
    public String contentType;
    public String authorization;
    public String pin;
    public String version;
    public String platform;
    public String timestamp;
    public String secret;
}
