/*
 * A checked exception for network failures, with or without a message; getMessage returns the
 * superclass value unchanged.
 */
package com.evbedor.category.exception;

public class NetWorkException extends Exception {

    public NetWorkException() {
        super();
    }

    public NetWorkException(String s) {
        super(s);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
