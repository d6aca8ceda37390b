/*
 * Wraps a factory that chooses the Executor for running work such as exception handling. Two
 * shared policies are predefined, and others can be built from any factory or from one fixed
 * executor. getExecutor asks the factory on every call, so a factory may hand out a new executor
 * each time.
 */
package com.ibm.sterling.afc.cassandra.errorhandling;

import com.google.common.util.concurrent.MoreExecutors;
import com.ibm.sterling.afc.concurrent.PLTExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class ExecutionPolicy{

    /**
     * Guava's same-thread executor runs each task at once on the thread that calls execute.
     */
    public static final ExecutionPolicy RESPONSE_HANDLER_THREAD = new ExecutionPolicy(new SameThreadExecutorFactory());
    public static final ExecutionPolicy PLT_EXECUTORS = new ExecutionPolicy(new PLTExecutorFactory());

    public static final ExecutionPolicy usingExecutorFactory(IExecutorFactory factory) {
        return new ExecutionPolicy(factory);
    }

    public static final ExecutionPolicy usingExecutor(final Executor executor) {
        return new ExecutionPolicy(new IExecutorFactory() {
            public Executor getExecutor() {
                return executor;
            }
        });
    }

    IExecutorFactory execFactory;

    private ExecutionPolicy(IExecutorFactory execFactory) {
        this.execFactory = execFactory;
    }
    
    public Executor getExecutor() {
        return this.execFactory.getExecutor();
    }

    private static class SameThreadExecutorFactory implements IExecutorFactory{

        public Executor getExecutor() {
            return MoreExecutors.sameThreadExecutor();
        }
    }

    private static class PLTExecutorFactory implements IExecutorFactory{

        public Executor getExecutor() {
            return new Executor() {

                // Each command is wrapped in a Callable and submitted to the default PLTExecutors
                // executor; the Future from submit is not kept, so anything the command throws
                // stays in that Future.
                public void execute(final Runnable command) {
                    PLTExecutors.getDefaultExecutor().submit(new Callable<Void>() {
                        public Void call() throws Exception {
                            command.run();
                            return null;
                        }
                    });
                }
            };
        }
    }

}
