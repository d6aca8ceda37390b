/*
 * Makes a plain RemoteAdapterException with the given message and cause, adding nothing else.
 */
package com.ibm.sterling.afc.services.remoteadapter.exception;

public class DefaultExceptionCreator implements ExceptionCreator<RemoteAdapterException> {

    @Override
    public RemoteAdapterException createNew(final String message, final Throwable cause) {
        return new RemoteAdapterException(message, cause);
    }
}
