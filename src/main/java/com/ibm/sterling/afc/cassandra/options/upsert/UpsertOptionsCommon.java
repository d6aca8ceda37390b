package com.ibm.sterling.afc.cassandra.options.upsert;

import com.ibm.sterling.afc.cassandra.options.Options;
import com.pelmevel.yfc.date.YTimestamp;

/**
 * OptionT is the concrete builder type, so usingTimestamp and usingTTL return the subclass and
 * chaining keeps its methods.
 */
public abstract class UpsertOptionsCommon<OptionT, OpT extends UpsertOp> extends Options<OpT>
{
	protected OpT opts;
	/**
	 * Kept so derived builders can be created on the same lock, as UpsertOptions does.
	 */
	protected Options.InternalLock bldrLock;

	public UpsertOptionsCommon(Options.InternalLock bldrLock, OpT optsBean)
	{
		super(bldrLock);
		this.bldrLock = bldrLock;
		this.opts = optsBean;
	}

	/**
	 * Sets the TimeStamp of the Insert/Update operation.
	 *
	 * Subsequent calls override previous settings.
	 *
	 * @param timestamp
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public OptionT usingTimestamp(YTimestamp timestamp)
	{
		opts.setTimestamp(timestamp);
		// The cast holds only when a subclass passes itself as OptionT, as every subclass here
		// does.
		return (OptionT)this;
	}

	/**
	 * Sets the TTL of the Insert/Update operation.
	 *
	 * Subsequent calls override previous settings.
	 *
	 * @param ttlInSecs
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public OptionT usingTTL(Integer ttlInSecs)
	{
		opts.setTTL(ttlInSecs);
		return (OptionT) this;
	}

	@Override
	public OpT build()
	{
		// Returns the shared bean, not a copy.
		return opts;
	}
}
