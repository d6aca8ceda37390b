/*
 * Receives failures of statement execution with their session and statement, and names the
 * ExecutionPolicy to run them under.
 */
package com.ibm.sterling.afc.cassandra.errorhandling;

import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;

public interface IExceptionHandler {

    public void handleException(Session session, Statement stmt, Throwable t);
    
    // strategy to use executor for #handleException()
    public ExecutionPolicy getExecutionPolicy();
}
