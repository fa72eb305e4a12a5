package com.ibm.sslite;

/**
 * Stand-in for the certificate library com.ibm.sslite: the unchecked exception its parsing
 * methods throw when the input is no certificate or no valid encoding of one.
 */
public class SSLRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * @param message what could not be decoded
     * @param cause   the underlying JDK exception
     */
    public SSLRuntimeException(String message, Throwable cause) {
	super(message, cause);
    }
}
