/*
 * Supplies the Executor that an ExecutionPolicy hands out.
 */
package com.ibm.sterling.afc.cassandra.errorhandling;

import java.util.concurrent.Executor;

interface IExecutorFactory {

    Executor getExecutor();

}
