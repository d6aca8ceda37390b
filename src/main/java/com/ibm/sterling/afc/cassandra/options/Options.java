package com.ibm.sterling.afc.cassandra.options;

import com.ibm.sterling.afc.cassandra.options.batch.BatchOptions;
import com.ibm.sterling.afc.cassandra.options.delete.DeleteOp;
import com.ibm.sterling.afc.cassandra.options.delete.DeleteOptions;
import com.ibm.sterling.afc.cassandra.options.select.SelectOp;
import com.ibm.sterling.afc.cassandra.options.select.SelectOptions;
import com.ibm.sterling.afc.cassandra.options.upsert.InsertOp;
import com.ibm.sterling.afc.cassandra.options.upsert.UpdateOp;
import com.ibm.sterling.afc.cassandra.options.upsert.UpsertOptions;

/**
 * <code>Options</code> is the root type of all public API of all "Options Classes"
 * (UpsertOptions, DeleteOptions, etc.).
 * 
 * <p>Builders are obtained through the static factory methods of this class
 * (forSaveNew(), forSaveUpdated(), forBatch(), forDelete(), forSelect()), configured
 * through chained calls, and turned into the respective Op bean with build().
 * 
 * <p>Any class that references a bean of the particular Op type (InsertOp, DeleteOp, etc.) lives in the 
 *  package of the respective Options class.
 *
 */
public abstract class Options<OpT extends Op> {
	
	
	// instances of <code>InternalLock</code> are NOT vended anywhere for consumption. 
	// The only valid instance of this class is only accessible to the "Options" class itself.
	protected static class InternalLock {		
		/**
		 * The private constructor means only Options and its nested classes can create a lock.
		 * Subclasses can name the protected type but cannot create one, so they must receive one
		 * from a factory method.
		 */
		private InternalLock() {}
	}
	
	
	/**
	 * This single shared instance is passed to every builder that the factories create.
	 */
	private static final InternalLock _bldrLock = new InternalLock();
	
	
	
	/**
	 * @param bldrLock gates access to all user-facing builder entry points.  Only the "Options"
	 * class holds an instance; construction fails when no lock is provided.
	 */
	protected Options(InternalLock bldrLock) {
		// This null check is the only gate, and the lock is not stored here. A subclass built
		// outside the factories has no lock to pass, so construction fails.
		if (bldrLock == null) throw new NullPointerException("Use the 'Options' class to build options");
	}
	
	/**
	 * Start configuring a "save" operation that is guaranteed to be an "INSERT".
	 */
	public static UpsertOptions<InsertOp> forSaveNew() {
		// Each call creates a fresh op bean, so separate builders never share state.
		return new UpsertOptions<InsertOp>(_bldrLock, new InsertOp());
	}
	
	
	/**
	 * This works like forSaveNew(), but the bean is an UpdateOp.
	 */
	public static UpsertOptions<UpdateOp> forSaveUpdated() {
		return new UpsertOptions<UpdateOp>(_bldrLock, new UpdateOp());
	}


	/**
	 * BatchOptions creates its own BatchOp, so no bean is passed in.
	 */
	public static BatchOptions forBatch() {
		return new BatchOptions(_bldrLock);
	}
	

	public static DeleteOptions forDelete() {
		return new DeleteOptions(_bldrLock, new DeleteOp());
	}

	public static SelectOptions forSelect() {
		return new SelectOptions(_bldrLock, new SelectOp());
	}
	
	
	// ===========================================
	// ================ Methods	 ================
	// ===========================================
	public abstract OpT build();


	
}
