/*
 * Reply envelope handed to each AccessListener beside the parsed model; AddressProvider compares
 * its code with "1101" and "0" and toasts its message.
 */
package com.landaren.jike.model.response;

public class BaseResponse {
    public String code;
    public String data;
    public String message;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "message='" + message + '\'' +
                ", data='" + data + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
