/*
 * Unchecked business error carrying a short error text, an optional message and a numeric code,
 * which GlobalExceptionHandler copies into the reply.
 */
package com.lanvotia.awesomeAdmin.exception;

import java.util.function.Supplier;

public class BusinessException extends RuntimeException implements Supplier<BusinessException> {
    private static final long serialVersionUID = 3779880207424189309L;

    /**
     * Stays -1 unless a constructor that takes a code sets it.
     */
    private Integer code = -1;

    private String error;

    public BusinessException(String error) {
        this.error = error;
    }

    public BusinessException(String error, String message) {
        super(message);
        this.error = error;
    }

    public BusinessException(String error, String message, Integer code) {
        super(message);
        this.code = code;
        this.error = error;
    }

    public BusinessException(String error, int code) {
        this.error = error;
        this.code = code;
    }

    /**
     * Returning itself lets an instance be passed straight to Optional.orElseThrow.
     */
    @Override
    public BusinessException get() {
        return this;
    }

    public Integer getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
