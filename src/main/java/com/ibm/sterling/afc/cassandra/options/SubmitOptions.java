package com.ibm.sterling.afc.cassandra.options;

import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;

/**
 * Options to customize the submission of the current operation (<code>save()</code>, <code>execute()</code>)
 * execution mechanism.
 * 
 * 
 */
public class SubmitOptions {

	/**
	 * 
	 * <code>submitOptions</code> values control how the operation will be submitted to the cassandra server for execution
	 *
	 */
	public enum When {

		/**
		 * Run the operation directly inline for execution.  Use sparingly.
		 */
		NOW,

		/**
		 * Run the operation asynchronously.  Use sparingly.
		 */
		ASYNC,

		/**
		 * Run the operation asynchronously and attach the operation to the transaction id.  When the consumer attempts to finishTransaction,
		 * an exception will be thrown if errors occur
		 */
		BEFORE_COMMIT,

		/**
		 * Run the operation after the transaction finishes successfully.
		 */
		AFTER_COMMIT,

		/**
		 * The consumer has opted in to manually build & invoke the pipeline.
		 */
		MANUALLY;
	}
	
	/**
	 * The constructor does not check this value, so it may be null.
	 */
	When when;
	
	public SubmitOptions(When when) {
		this.when = when;
	}
	
	public When getWhen() { return when; }
	
	/**
	 * A null handler leaves this the same as the one-argument constructor.
	 */
	public SubmitOptions(When when, IExceptionHandler eh) {
		this(when);
		exceptionHandler = eh;
	}

	/**
	 * This stays null unless it is passed to the constructor or to the setter.
	 */
	private IExceptionHandler exceptionHandler;
	
	
	public void setExceptionHandler(IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	public IExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}
}
