/*
 * Stand-in for the host platform's AbsoluteTokenTimeoutEnv: an environment whose user token expires
 * after a fixed time.
 */
package com.pelmevel.interop.client;

public interface AbsoluteTokenTimeoutEnv {

	void setAbsoluteTokenTimeoutStruct(AbsoluteTokenTimeoutEnvStruct struct);

	/** The timeout and whether the token's record is to be updated with it. */
	class AbsoluteTokenTimeoutEnvStruct {
		final long timeout;
		final boolean modifyRecord;

		public AbsoluteTokenTimeoutEnvStruct(long timeout, boolean modifyRecord) {
			this.timeout = timeout;
			this.modifyRecord = modifyRecord;
		}
	}
}
