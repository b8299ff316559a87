/*
 * Part of the API stand-in (see ApiServer): a failure answer with its code and message.
 */
package com.lorridor.server;

public class ApiException extends Exception {
    public static final int BAD_REQUEST = 40000;
    public static final int NOT_SIGNED_IN = 40100;
    public static final int NOT_FOUND = 40400;

    public final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
