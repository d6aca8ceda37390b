package com.ibm.sterling.afc.cassandra.options;

import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;

/**
 * Holds the documentation-only interfaces that set when an operation is submitted. A builder
 * implements only the timings it supports, so the compiler limits which exec methods a caller can
 * chain. BatchOptions offers only BEFORE_COMMIT and AFTER_COMMIT, while DeleteOptions offers all
 * four. The MANUALLY timing has no interface here, so BatchOptions declares execManually() on its
 * own.
 */
public interface JavaDocs {

	/**
	 * Each method returns Options<?> so implementations can narrow the return to their concrete
	 * builder. For example, DeleteOptions.execNow() returns DeleteOptionsForUnbatched, which keeps
	 * the chain typed. Adding a method to one of these interfaces forces every builder that
	 * implements it to supply that method.
	 */
	public interface When {
		
		/**
		 * Execute the operation synchronously when this method is invoked.  
		 * 
		 * <p>An AFCException is thrown if the operation fails.  If the exception is a type of 
		 * <code>AFCTransactionConflictException</code> then a retry of the transaction will correct the issue
		 * 
		 * It is recommended that Recordsets are not saved immediately, unless you master the dateTime.  
		 * If you do happen to SAVE NOW a Recordset, then be sure to SAVE the Recordset BEFORE making a 
		 * YFCDocument.finishTransaction() call
		 *
		 */
		interface NOW {
			/**
			 * Execute the operation synchronously when this method is invoked.
			 * 
			 * <p>An AFCException is thrown if the operation fails; otherwise the operation has been 
			 * completed successfully.  If the exception is a type of 
			 * <code>AFCTransactionConflictException</code> then a retry of the transaction will 
			 * correct the issue.
			 */
			Options<?> execNow();
		}

		/**
		 * Execute the operation asynchronously.
		 * 
		 * <p>On error, the specified exception handler is invoked if the operation fails.
		 * If no exceptionHandler is provided an exception will be thrown if the operation fails.
		 * If an exception occurs, an exception handler may throw an AFCException to terminate the 
		 * transaction
		 * 
		 */
		interface ASYNC {

			/**
			 * Execute the operation asynchronously when this method is invoked.
			 * If an error occurs during the operation, an exception is thrown
			 * The operation is not guaranteed to succeed if the method returns without error
			 */
			Options<?> execAsync();

			/**
			 * Execute the operation asynchronously when this method is invoked. 
			 * On error, the specified exception handler is invoked if the operation fails. 
			 * The operation is not guaranteed to succeed if the method returns without error
			 * If an exception occurs, an exception handler may throw an <code>AFCException</code> to terminate the 
			 * transaction
			 */
			Options<?> execAsync(IExceptionHandler eh);
		}

		/**
		 * Execute the operation asynchronously. If an error occurs during the operation, 
		 * the "FINISH_TRANSACTION" method on the name space owner for the transaction id
		 * will throw an exception
		 * 
		 * <p>On error, the specified exception handler is invoked if the operation fails. 
		 * If no exceptionHandler is provided then the transaction owner will throw an exception
		 * if there if a problem when finishing the transaction.  If an exception occurs, 
		 * an exception handler may throw an AFCException to terminate the transaction
		 */
		interface BEFORE_COMMIT {

			/**
			 * Execute the operation asynchronously. If an error occurs during the operation, 
			 * the "FINISH_TRANSACTION" method on the name space owner for the transaction id
			 * will throw an <code>AFCException</code>
			 * 
			 * <p>The operation is guaranteed to succeed if the transaction completes with no error
			 */
			Options<?> execBeforeCommit();

		}

		/**
		 * Execute the operation directly after the last "FINISH_TRANSACTION" method finishes 
		 * successfully. 
		 * 
		 * <p>If no exceptionHandler is provided (i.e. execAfterCommit()), 
		 * then any errors are automatically added to the namespace owner in a set
		 * and an exception is thrown when the next "START_TRANSACTION" is encountered.  
		 * 
		 * An exception handler may throw an AFCException to terminate the 
		 * transaction.
		 */
		interface AFTER_COMMIT {

			/**
			 * Execute the operation directly after the last "FINISH_TRANSACTION" method finishes 
			 * successfully. If an error occurs during the operation, add
			 * the error to the namespace owner in a set
			 * and throw an exception when the next "START_TRANSACTION" is encountered.
			 */
			Options<?> execAfterCommit();
			
			
			/**
			 * Execute the operation directly after the "FINISH_TRANSACTION" method finishes 
			 * successfully. When an error occurs during the operation, invoke the specified exception 
			 * handler.  If an exception occurs, an exception handler may throw an AFCException to 
			 * terminate the transaction.
			 */
			Options<?> execAfterCommit(IExceptionHandler eh);

		}
	}
}
