/*
 * Stand-in for the host platform's YCPAbstractAgent: the base of an agent, whose host calls getJobs
 * to build a cycle's messages, executeJob for each message and getPendingJobCount.
 */
package com.pelmevel.ycp.agent.server;

import java.util.List;

import org.w3c.dom.Document;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

public abstract class YCPAbstractAgent {

	/** The name the agent runs under, by which its settings (such as its threads) are found: its class's simple name. */
	public String getApiName() {
		return getClass().getSimpleName();
	}

	public abstract List<Document> getJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) throws Exception;

	public abstract void executeJob(YFSEnvironment env, Document job) throws Exception;

	public abstract long getPendingJobCount(YFSContext ctx, YFCElement criteria);
}
