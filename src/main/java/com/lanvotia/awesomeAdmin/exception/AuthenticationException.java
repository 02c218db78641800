/*
 * Unchecked error that GlobalExceptionHandler turns into a 401 reply.
 */
package com.lanvotia.awesomeAdmin.exception;

public class AuthenticationException extends RuntimeException {
    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
