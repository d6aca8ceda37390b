package com.ibm.sterling.afc.services.remoteadapter.exception;

/**
 * Makes the exception that a failed call is reported with.
 */
public interface ExceptionCreator<T extends RuntimeException> {

    T createNew(String message, Throwable cause);
}
