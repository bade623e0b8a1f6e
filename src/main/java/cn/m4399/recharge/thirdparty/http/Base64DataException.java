/*
 * Signals malformed Base64 input while decoding, reported as an IOException.
 */
package cn.m4399.recharge.thirdparty.http;

import java.io.IOException;

public class Base64DataException extends IOException {
    private static final long serialVersionUID = -6780214656744919634L;

    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
