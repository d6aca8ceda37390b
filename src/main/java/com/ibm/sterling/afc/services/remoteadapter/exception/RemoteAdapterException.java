package com.ibm.sterling.afc.services.remoteadapter.exception;

/**
 * A remote adapter call failed; the cause tells how.
 */
public class RemoteAdapterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RemoteAdapterException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
