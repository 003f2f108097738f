package com.melbenex.rsa.th.exception;

/**
 * Checked exception for a failed call to a web service (transport error or non-200 reply).
 */
public class RSAException extends Exception {

    private static final long serialVersionUID = 1L;

    public RSAException(String message) {
        super(message);
    }

    public RSAException(String message, Throwable cause) {
        super(message, cause);
    }

    public RSAException(Throwable cause) {
        super(cause);
    }
}
