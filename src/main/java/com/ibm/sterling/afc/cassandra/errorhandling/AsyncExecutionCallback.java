/*
 * Callback for the result of an asynchronously executed statement: success does nothing, and
 * failure hands the session, the statement and the throwable to the exception handler given at
 * construction.
 */
package com.ibm.sterling.afc.cassandra.errorhandling;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.google.common.util.concurrent.FutureCallback;

public class AsyncExecutionCallback implements FutureCallback<ResultSet> {

    private IExceptionHandler eh;
    private Session session;
    private Statement stmt;

    public AsyncExecutionCallback(Session session, Statement stmt, IExceptionHandler eh) {
        this.session = session;
        this.stmt = stmt;
        this.eh = eh;
    }

    public void onSuccess(ResultSet result) {
    }

    public void onFailure(Throwable t) {
        eh.handleException(session, stmt, t);
    }
}
