// Stand-in for LitePal's DataSupportException: thrown when a stand-in ORM write fails.
package org.litepal.exceptions;

public class DataSupportException extends RuntimeException {
    public DataSupportException(String message) { super(message); }
    public DataSupportException(String message, Throwable cause) { super(message, cause); }
}
