/*
 * Schedules and runs a periodic data extract driven by the rows of a data extract configuration
 * table. getJobs runs once per agent cycle: it checks custom properties, SFTP and a backup
 * database, stops while any configuration is still marked running, claims the due configurations
 * in a separately committed context, asks CocDataExtractManager for each one's job messages, and
 * stores each configuration's new status and schedule. executeJob then handles each message:
 * extract jobs go to the manager, a per-configuration last message waits for that configuration's
 * jobs and sends a DONE file, and one final message waits for every configuration and publishes
 * statistics. The running status column is the shared state: "-1" is idle, "0" is claimed, and a
 * positive number is the count of jobs created. The instance fields currentTime, calendar, threads
 * and oStatCtx are set by the initialize methods and read by the steps that follow.
 */
package com.ibm.sterling.afc.services.provider.dataextract;

import com.ibm.sterling.shared.afc.services.CocDataExtracConstants;
import com.pelmevel.interop.client.ClientVersionSupport;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.util.YCPMultiSchemaHelper;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

/**
 * This is the start point from where the agent will
 * trigger the COC Data Extract based on configuration. 
 * Data extract for all the entities in all tasks 
 * configured in the data extract config table will be done from here. 
 */
public class CocDataExtractAgent extends YCPAbstractAgent implements CocDataExtracConstants
{
	private static YFCLogCategory cat = YFCLogCategory
		.instance(CocDataExtractAgent.class.getName());

	/**
	 * Static, so it is shared by every instance in the class loader; it stays false until the
	 * first jobsStillRunning call, which lets that first cycle ignore running statuses left in the
	 * table from before.
	 */
	private static boolean agentInitialized = false;
	
	/**
	 * Static; zero means no backup check has run yet. It then holds the time of the last
	 * successful backup database check, which is passed with the current time to testBackupDB.
	 */
	private static long backupDBInitialMillis = 0;

	/**
	 * One timestamp per getJobs cycle, set in initializeGetJobs; every due check and extract
	 * window in that cycle compares against this same value.
	 */
	private YTimestamp currentTime = null;
	/**
	 * Shared calendar used only for date arithmetic; each use calls setTime first, so values from
	 * earlier uses do not leak into later ones.
	 */
	private Calendar calendar = null;
	/**
	 * Agent thread count read in getJobs and passed to CocDataExtractManager.loadJobs.
	 */
	private int threads = 0;
	/**
	 * Statistics context, refreshed by both initialize methods and written only by
	 * processFinalJobMessage.
	 */
	private YFCStatisticsContext oStatCtx = null;
	
	static
	{
		// Touch the bean. So that it is created before other threads ask for it.
		CocDataExtractUtils.getEntityRepository();
	}

	/**
	 * Creates the job messages for all configurations that are due.
	 */
	public List<Document> getJobs(YFSEnvironment env, Document docCriteria,
			Document lastMessageCreated) throws Exception
	{
		// Stays null when the cycle ends early; null is returned when initialization fails, when a
		// previous message is passed in, or when a configuration is still running.
		List<Document> list = null;
		try
		{
			cat.beginTimer("getJobs - Coc Data Extract Agent");
			cat.debug("######## GETJOBS --- STARTED ########");
			CocDataExtractUtils.printMemoryUsage();
			YCPContext oEnv = (YCPContext)env;

			if(!initializeGetJobs(oEnv))
			{
				return null;
			}

			YFCDocument criteriaDoc = YFCDocument.getDocumentFor(docCriteria);
			YFCElement critertiaElem = criteriaDoc.getDocumentElement();
			cat.debug("Getjobs criteria doc: " + critertiaElem);
			
			// Jobs are built only when no previous message is passed in; when one is, it is logged
			// and no new messages are produced for that call.
			if (lastMessageCreated != null)
			{
				YFCDocument lastMessageDoc = YFCDocument
					.getDocumentFor(lastMessageCreated);
				YFCElement lastMessageElem = lastMessageDoc
					.getDocumentElement();
				cat.debug("LASTMESSAGE doc: " + lastMessageElem);
				return null;
			}
			
			// The same list object is changed in place by later steps: not-yet-due entries are
			// removed, and status, next start and next run are set in memory before updateConfig
			// writes them.
			List<YFS_Data_Extract_Config> configDBList = 
					CocDataExtractUtils.loadDataExtractConfigFromDB(oEnv);
			
			// On the first call after class load this always returns false, so leftover running
			// statuses do not block the agent.
			if(jobsStillRunning(configDBList))
			{
				return null;
			}

			/*
			 * Get a new YCPContext (inside new db connection) to avoid
			 * deadlocks. Calling getNewContext would create a new
			 * YCPContext with a copy of the old one where clientversionsupport
			 * and db time is also set so if clientversionsupport interface is
			 * used further all is fine
			 */
			YCPContext newCtx = null;
			Object[] pair = null;
			String classMethodName = "CocDataExtractAgent.getNewContext";
			// Tells the catch block whether the job list was built, in which case the config
			// updates made through oEnv are rolled back.
			boolean listSuccess = false;
			
			try
			{
				// pair[0] holds the new context; the whole pair is needed again in the finally
				// block to release it.
				pair = getNewContext(oEnv,classMethodName);
				newCtx = (YCPContext) pair[0];
			
				/*
				 * Set the RUNNING flag to 0, meaning in progress which will avoid
				 * multiple agents to not start together
				 */
				updateConfigWithNewContext(newCtx, configDBList);
				
				CocDataExtractUtils.printMemoryUsage();
				
				// Read before the job list is built, because loadJobs uses the thread count.
				threads = CocDataExtractUtils.getAgentThreads(oEnv,getApiName());
	
				list = getDataExtractConfigRunList(oEnv, configDBList);
				listSuccess = true;
	
				/*
				 * Store the evaluated RUNNING status, next startts and next run
				 */
				updateConfig(oEnv, configDBList);
				
				CocDataExtractUtils.printMemoryUsage();
			}
			catch(Exception e)
			{
				/*
				 * Roll back the changes in case any of the jobs have failed to be
				 * created. This will ensure that the next agent trigger 
				 * re-processes them again, otherwise the affected time period
				 * would never be looked at again and there would be data loss.
				 */ 
				if(listSuccess)
				{
					// Only the agent context is rolled back here; the "0" statuses already
					// committed through newCtx are reset separately below.
					oEnv.rollback();
					cat.debug("Rolling back the agent context due to an error thrown while updating config at the end.");
				}
				else
				{
					cat.debug("Failure even before updating config reached. No need to rollback agent context.");
				}
				
				/*
				 * Revert the RUNNING status to -1 of the configuration 
				 */ 
				revertRunningStatusWithNewContextOnError(newCtx, configDBList);
				throw e;
			}
			finally
			{
				// Runs on success and on failure; by this point any status change made through
				// newCtx has already been committed or rolled back by the helper methods.
				YCPMultiSchemaHelper.ConnectionHelper.removePartitionFromContext(pair,classMethodName);
				if (newCtx != null)
				{
					newCtx.close();
				}
			}
		}
		finally
		{
			cat.debug("######## GETJOBS --- FINISHED ########");
			cat.endTimer("getJobs - Coc Data Extract Agent");
		}
		return list;
	}
	
	/**
	 * Sets the cycle time, calendar, statistics context and backup pool map, and checks
	 * preconditions: a custom property or SFTP failure throws a YFCException, a failed backup
	 * database test returns false, and true is returned otherwise.
	 */
	private boolean initializeGetJobs(YCPContext oEnv)
	{
		try
		{
			cat.beginTimer("initializeGetJobs");
			currentTime = YTimestamp.newTimestamp();
			cat.debug("Current Time - " + currentTime);
			long currMillis = currentTime.getTime();
			
			Set<String> failSet = CocDataExtractUtils.testCustomProperties();
			if(failSet != null && failSet.size() > 0)
			{
				YFCException ex = new YFCException("CDE100016");
				for(String fail : failSet)
				{
					// Each failure entry must have the form "name::value", split at the first
					// "::"; for example "a::b" becomes attribute a with value b. An entry without
					// "::" makes substring throw.
					ex.setAttribute(fail.substring(0, fail.indexOf("::")), 
							fail.substring(fail.indexOf("::")+2));
				}
				throw ex;
			}
			
			if(!CocDataExtractUtils.testSFTP())
			{
				YFCException ex = new YFCException("CDE100005");
				ex.setAttribute("Server", CocDataExtractUtils.getServer());
				ex.setAttribute("Port", String.valueOf(CocDataExtractUtils.getPort()));
				ex.setAttribute("Username", CocDataExtractUtils.getUsername());
				ex.setAttribute("Remotedir", CocDataExtractUtils.getRemoteDir());
				throw ex;
			}

			calendar = Calendar.getInstance();
			oStatCtx = YFCStatisticsContextFactory.getContext();
			
			// Created only when absent, so the map stored in the context keeps its contents across
			// cycles.
			if(oEnv.get("BackupPoolByThreadMap") == null)
			{
				oEnv.put("BackupPoolByThreadMap", new ConcurrentHashMap<>());
			}
			
			// On the first cycle the base is set to now, so the first backup test receives equal
			// start and end times.
			if(backupDBInitialMillis == 0)
			{
				backupDBInitialMillis = currMillis;
			}
			
			if(!CocDataExtractUtils.testBackupDB(oEnv,backupDBInitialMillis,currMillis))
			{
				return false;
			}
			// Advanced only after a successful test, so after a failure the next check still spans
			// from the last successful time.
			backupDBInitialMillis = currMillis;
			
			return true;
		}
		finally
		{
			cat.endTimer("initializeGetJobs");
		}
	}

	/**
	 * Opens a context on a new connection through the multi-schema helper, copies the DB date and,
	 * when possible, the client properties from the old context, and returns the helper's pair.
	 * Any failure rolls back the new context and is rethrown as a YFCException; the caller must
	 * release the pair and close the context.
	 */
	private Object[] getNewContext(YCPContext oOldEnv, String classMethodName)throws Exception
	{
		cat.beginTimer("getNewContext");
		/*
		 * Get a new YCPContext (inside new db connection) to avoid
		 * deadlocks. Calling getNewContext would create a new
		 * YCPContext with a copy of the old one where clientversionsupport
		 * and db time is also set so if clientversionsupport interface is
		 * used further all is fine
		 */
		YCPContext newCtx = null;
		Object[] pair = null;
		try
		{
			pair = YCPMultiSchemaHelper.ConnectionHelper
			.getNewContext(oOldEnv, classMethodName);
			newCtx  = (YCPContext) pair[0];
			
			cat.debug("oOldEnv.getDBDate" + oOldEnv.getDBDate());
			cat.debug("oEnv.getDBDate() old " + newCtx.getDBDate());
			// Copied so the new context works with the same database date as the agent context.
			newCtx.setDBTime(oOldEnv.getDBDate());
			
			cat.debug("Checking for oOldEnv is an instance of ClientVersionSupport : " + oOldEnv.getClass());
			cat.debug("Checking for newCtx is an instance of ClientVersionSupport : " + newCtx.getClass());

			// Setting the ClientVersionSupport object
			
			if ((oOldEnv instanceof ClientVersionSupport) && 
				(newCtx instanceof ClientVersionSupport))
			{
				cat.debug("Setting the ClientVersionSupport object" + ((ClientVersionSupport) oOldEnv).getClientProperties());
				// Client properties are copied only when both contexts implement
				// ClientVersionSupport; otherwise the new context keeps its own.
				ClientVersionSupport clientVersionSupportObj = (ClientVersionSupport) oOldEnv;
				ClientVersionSupport newObject = (ClientVersionSupport) newCtx;
				newObject.setClientProperties(clientVersionSupportObj.getClientProperties());
			}
			
			cat.debug("oEnv.getDBDate() after setting from oOldEnv" + newCtx.getDBDate());
			return pair;
		}
		catch(Exception e)
		{
			if(newCtx != null)
			{
				newCtx.rollback();
			}
			throw new YFCException(e);
		}
		finally
		{
			cat.endTimer("getNewContext");
		}
	}

	/**
	 * Removes not-yet-due configurations from the caller's list, so only due ones reach the later
	 * steps and updateConfig, then locks each due row through newCtx, sets its status to "0" and
	 * commits once. Any failure rolls back newCtx and is rethrown as a YFCException.
	 */
	private void updateConfigWithNewContext(YCPContext newCtx, 
			List<YFS_Data_Extract_Config> configDBList) throws Exception {
		
		cat.beginTimer("updateConfigWithNewContext");
		try
		{
			boolean update = false;
			Iterator<YFS_Data_Extract_Config> iterator = configDBList.iterator();
			while(iterator.hasNext())
			{
				YFS_Data_Extract_Config dec = iterator.next();
				YFS_Data_Extract_Config newdec = 
					YFS_Data_Extract_ConfigDBHome.getInstance().
						selectWithPKForUpd(newCtx, dec.getData_Extract_Config_Key()); 
				
				cat.debug("Updating status for- "
						+ "Task- " + dec.getTask_Id()
						+ ", Table- " + dec.getTable_Name()
						+ ", Status- " + dec.getRunning_Status());

				// The due test uses the row as first loaded, not the freshly locked one. Example:
				// with nextRun 10:05 and currentTime 10:00 the entry is removed; a null nextRun,
				// or one equal to currentTime, stays.
				YTimestamp nextRun = dec.getNext_Run();
				if(nextRun != null && nextRun.after(currentTime))
				{
					cat.debug("Skipping as next run not yet arrived- "
								+ "nextRun: "
								+ nextRun
								+ ", currenttime: "
								+ currentTime);
					// Removes from the caller's list through the iterator, so the for-each loops
					// over the same list later see only due configurations.
					iterator.remove();
					continue;
				}

				if(newdec != null)
				{
					newdec.setRunning_Status("0");
					newdec.update();
					update = true;
					cat.debug("Changing to running status- " 
							+ dec.getTask_Id() 
							+ "," 
							+ dec.getTable_Name()
							);	
				}
				else
				{
					// A deleted row gets no status change but stays in the list.
					cat.warn("Config seems to have been deleted while "
							+ "evaluating config status. Ignoring status updates.");
				}
			}
			// Committed at once so other agents see the claim before any job exists; this is why
			// the error path in getJobs must set the statuses back to "-1".
			if(update)
			{
				newCtx.commit();
			}
			cat.debug("Update finished configs to running using new context...");
		}
		catch(Exception e)
		{
			if(newCtx != null)
			{
				newCtx.rollback();
			}
			throw new YFCException(e);
		}
		finally
		{
			cat.endTimer("updateConfigWithNewContext");
		}
	}
	
	/**
	 * Returns true when any loaded configuration has a status other than "-1", a null status
	 * included, because "-1".equals(null) is false. The very first call after class load returns
	 * false without checking and sets agentInitialized.
	 */
	private boolean jobsStillRunning(List<YFS_Data_Extract_Config> configDBList)
	{
		try
		{	
			cat.beginTimer("jobsStillRunning");
			cat.debug("Check if any job is still running...");

			/*
			 * GetJobs will get called for the first time after the agent starts 
			 */
			if(!CocDataExtractAgent.agentInitialized)
			{
				cat.debug("GetJobs running for the first time after agent started/restarted."
						+ " Ignore configs with RUNNING status.");
				CocDataExtractAgent.agentInitialized = true;
				return false;
			}
			
			boolean jobsStillRunning = false;
			for(YFS_Data_Extract_Config dec : configDBList)
			{
				if("-1".equals(dec.getRunning_Status()))
					continue;
				jobsStillRunning = true;
				cat.debug("Running job found. Will skip this agent trigger iteration. "
							+ "Task- " + dec.getTask_Id() 
							+ ", Table- " + dec.getTable_Name()
							);
				break;
			}
			return jobsStillRunning;
		}
		finally
		{
			cat.endTimer("jobsStillRunning");
		}
	}
	
	/**
	 * Sets every configuration still in the list, which by now holds only the due ones, back to
	 * "-1" through newCtx and commits once if any row was changed; a failure rolls back newCtx and
	 * is rethrown as a YFCException.
	 */
	private void revertRunningStatusWithNewContextOnError(YCPContext newCtx, 
														  List<YFS_Data_Extract_Config> configDBList) throws Exception
	{
		cat.beginTimer("revertRunningStatusOnErrorWithNewContext");
		try
		{
			boolean update = false;
			for(YFS_Data_Extract_Config dec : configDBList)
			{
				cat.debug("Reverting status for- "
						+ dec.getTask_Id() 
						+ "," 
						+ dec.getTable_Name()
						);

				YFS_Data_Extract_Config newdec = 
					YFS_Data_Extract_ConfigDBHome.getInstance().
						selectWithPKForUpd(newCtx, dec.getData_Extract_Config_Key());
				if(newdec == null) continue; // deleted meanwhile: nothing to revert
				newdec.setRunning_Status("-1");
				newdec.update();
				update = true;
				cat.debug("Reverting to not_running status- " 
							+ newdec.getTask_Id()
							+ "," 
							+ newdec.getTable_Name()
							);
			}
			if(update)
			{
				newCtx.commit();
			}
			cat.debug("Update finished reverting configs to not_running using new context...");
		}
		catch(Exception e)
		{
			if(newCtx != null)
			{
				newCtx.rollback();
			}
			throw new YFCException(e);
		}
		finally
		{
			cat.endTimer("revertRunningStatusOnErrorWithNewContext");
		}
	}

	/**
	 * For every enabled task, for every 
	 * applicable entity in that task, this method will read the value of 
	 * Frequency and NextRun time at which next extract has to start from 
	 * COC Data Extract Config (Extract Config) table. 
	 * Comparing Current Time and NextRun time we prepare the 
	 * message which will be then read by ExecuteJob of this class.
	 */
	private List<Document> getDataExtractConfigRunList(YCPContext oEnv, 
			List<YFS_Data_Extract_Config> configDBList)
	throws Exception
	{
		try
		{
			cat.beginTimer("getDataExtractConfigRunList");
			List<Document> list = new ArrayList<Document>();
			// Keys are "jobCount__configKey", so the job lists can later be ordered by job count;
			// the config key keeps keys with equal counts distinct.
			Map<String, List<Document>> map = new HashMap<String, List<Document>>();
	
			YFCDocument finaldoc = YFCDocument.createDocument("DataExtractFinalJob");
			YFCElement finalElem = finaldoc.getDocumentElement();
			boolean lastJobAdded = false;
			int memory = (int)CocDataExtractUtils.getMemory();
	        
			for (YFS_Data_Extract_Config dec : configDBList)
			{
				if(dec == null)
					continue;

				cat.debug("Evaluating jobs - "
						+ "Task- " + dec.getTask_Id()
						+ ", Table- " + dec.getTable_Name());	
				
				/*
				 * Not-yet-due configs are skipped here, since the whole list of jobs
				 * is prepared at the beginning of the agent cycle. Beginning of every
				 * agent cycle is the start point of an extract.
				 */
				YTimestamp nextRun = dec.getNext_Run();
				// A configuration that has never run is treated as due at the current time.
				if (nextRun == null)
				{
					// We will start from now itself
					nextRun = currentTime;
				}
				else if(nextRun.after(currentTime))
				{
					cat.warn("Skipping as next run not yet arrived- "
							+ "nextRun: " + nextRun
							+ ", currenttime: " + currentTime
							+ ". This should have been excluded earlier."
							);
					continue;
				}

				cat.debug("nextRun- " + nextRun + " is on or before currentTime. Proceed...");
				
				String mapKey = dec.getTask_Id() + "::" + dec.getTable_Name();
				
				/* 
				 * This determines the starting time from which the data has to be extracted.
				 * The very first time, earlier messages can be ignored for this table. So 
				 * the startts will be currenttime - firstrunextractindays. Afterwards, the 
				 * startts (nextStartTime) will come from the extract config
				 */
				YTimestamp startts = dec.getNext_Startts();
				// On a first run the window starts FirstRunExtractInDays before now; for example,
				// 3 days with a current time of day 10 at 10:00 gives day 7 at 10:00.
				if (startts == null)
				{
					calendar.setTime(currentTime);
					calendar.add(Calendar.DAY_OF_YEAR, -dec.getFirst_Run_Extract_In_Days().intValue());
					startts = YTimestamp.newTimestamp(calendar.getTime().getTime());
				}
				
				cat.debug("startts- " + startts);
				
				/*
				 * This is the very latest point of time until which messages have to be 
				 * considered for this iteration. 
				 */
				calendar.setTime(currentTime);
				// The window ends maxOldDataMinutes before now; for example, 30 minutes with a
				// current time of 10:00 gives 09:30.
				calendar.add(Calendar.MINUTE, -CocDataExtractUtils.getMaxOldDataMinutes());
				YTimestamp endts = YTimestamp.newTimestamp(calendar.getTime().getTime());

				cat.debug("endts- " + endts);
				
				// An empty window (endts on or before startts) only sets the status to "-1" in
				// memory; next start and next run stay as they are, so the same configuration is
				// evaluated again next cycle.
				if(!endts.after(startts))
				{
					cat.warn("Skipping as endts before startts. "
							+ "startts: " + startts
							+ ",  endts: " + endts
							+ ", currenttime: " + currentTime
							+ ". This can happen if yfs.coc.dataextract.fetch.maxhoursold is "
							+ "set to high value.");
					
					dec.setRunning_Status("-1");
					continue;
				}

				int frequencyInHrs = dec.getFrequency_In_Hours().intValue();
				int frequencyInMins = dec.getFrequency_In_Minutes().intValue();

				// Total interval in minutes; for example, 1 hour and 15 minutes gives 75.
				int frequencyMins = (frequencyInHrs * 60) + frequencyInMins;

				EntityRepository er = CocDataExtractUtils.getEntityRepository();

				List<YFS_Data_Extract_Column> columns = 
					CocDataExtractUtils.
						getColumnsObjList(oEnv, dec.getData_Extract_Config_Key());

				List<Document> joblist = CocDataExtractManager.loadJobs(oEnv, 
																er, 
																dec, 
																columns,
																currentTime,
																startts,
																endts,
																memory,
																threads);

				if(dec != null)
				{
					if(joblist.size() == 0) 
					{
						cat.debug("No job for this config. Incrementing nextstartts and nextrun, setting not_running. "
								+ "Task- " + dec.getTask_Id()
								+ ", Table- " + dec.getTable_Name()
								);
						// With no jobs the window counts as done, so the next window begins where
						// this one ended.
						dec.setNext_Startts(endts);
						cat.debug("Next Startts set from " + startts + " to " + endts);

						String oldNextrun = nextRun.toString();
						
						// Steps nextRun forward in whole intervals until it is after currentTime.
						// Example: nextRun 09:00, currentTime 10:00 and a 25-minute interval give
						// 09:25, 09:50 and then 10:15. frequencyMins must be above zero for this
						// loop to end.
						while(!currentTime.before(nextRun))
						{
							calendar.setTime(nextRun);
							calendar.add(Calendar.MINUTE, frequencyMins);
							nextRun = YTimestamp.newTimestamp(calendar.getTime().getTime());
							dec.setNext_Run(nextRun);
						}
						cat.debug("Next Run set from " + oldNextrun + "  to " + nextRun);
						dec.setRunning_Status("-1");
						continue;
					}

					map.put((joblist.size() 
							+ "__" 
							+ dec.getData_Extract_Config_Key()), joblist);
					
					// The last message carries the window, the run time and the schedule, so
					// processLastJobMessage can finish the configuration from the message alone.
					YFCDocument lastdoc = 
						YFCDocument.createDocument("DataExtractLastJob");
					YFCElement lastElem = lastdoc.getDocumentElement();
					lastElem.setAttribute("ConfigKey", dec.getData_Extract_Config_Key());
					lastElem.setAttribute("CurrentTime", currentTime);
					lastElem.setAttribute("ExtractStartts", startts);
					lastElem.setAttribute("ExtractEndts", endts);
					lastElem.setAttribute("NextRun", nextRun);
					lastElem.setAttribute("FrequencyInMins", frequencyMins);
					lastElem.setAttribute("TotalJobs", joblist.size());
					cat.debug("Adding last message- " + lastElem);

					// The final message gets one Config child per configuration that produced
					// jobs, and each child is matched by config key and run time.
					YFCElement thisfinalelem = finalElem.createChild("Config");
					thisfinalelem.setAttribute("ConfigKey", dec.getData_Extract_Config_Key());
					thisfinalelem.setAttribute("CurrentTime", currentTime);
					thisfinalelem.setAttribute("TotalJobs", joblist.size());
					lastJobAdded = true;
					
		            /*
		             * The RUNNING status holds the number of jobs created for this config.
		             */
		            dec.setRunning_Status(String.valueOf(joblist.size()));

					// Appended after the configuration's own jobs, so it follows them in the
					// returned list.
					joblist.add(lastdoc.getDocument());
				}
				else
				{
					cat.warn("Config seems to have been deleted while "
							+ "agent figured there are no jobs. Ignoring updates.");
				}
			}

			if(lastJobAdded)
			{
				// Orders the job lists by job count in ascending numeric order: keys "3__A",
				// "12__B" and "5__C" give 3, 5, 12, whereas a plain string sort would put "12"
				// first.
				List<String> maplist = new ArrayList<String>(map.keySet());
				Collections.sort(maplist, new Comparator<String>(){
					public int compare(String o1, String o2) {
						int o1j = Integer.parseInt(o1.substring(0,o1.indexOf("__")));
						int o2j = Integer.parseInt(o2.substring(0,o2.indexOf("__")));
						return o1j - o2j; 
					}});
				for(String key : maplist)
				{
					list.addAll(map.get(key));
				}
				
				cat.debug("Adding final message- " + finalElem);
				// The final message is always the last entry of the list.
				list.add(finaldoc.getDocument());	
			}
			else
			{
				cat.debug("No messages to add. Nothing to process.");
			}
			
			return list;
		}
		finally
		{
			cat.endTimer("getDataExtractConfigRunList");
		}
	}
	
	/**
	 * Copies the in-memory status, next start and next run into freshly locked rows through the
	 * agent context; nothing is committed here. Rows deleted in the meantime are skipped.
	 */
	private void updateConfig(YCPContext oEnv,List<YFS_Data_Extract_Config> configDBList) throws Exception
	{
		try
		{
			cat.beginTimer("updateConfig");
			for(YFS_Data_Extract_Config dec : configDBList)
			{
					YFS_Data_Extract_Config newdec =
						YFS_Data_Extract_ConfigDBHome.getInstance().selectWithPKForUpd(oEnv,
								dec.getData_Extract_Config_Key());
					if(newdec != null)
					{
						cat.debug("Updating for config- " 
								+ newdec.getTask_Id() 
								+ "," 
								+ newdec.getTable_Name());	
						newdec.setRunning_Status(dec.getRunning_Status());
						newdec.setNext_Startts(dec.getNext_Startts());
						newdec.setNext_Run(dec.getNext_Run());
						newdec.update();
					}
			}
		}
		finally
		{
			cat.endTimer("updateConfig");
		}
	}
	
	/**
	 * Processes one message created by getJobs: an extract job, the last
	 * message of a configuration or the final message of the whole run.
	 */
	public void executeJob(YFSEnvironment env, Document queryJobDoc) throws Exception {		
		try
		{
			cat.beginTimer("executeJob - Coc Data Extract Agent");
			YCPContext oEnv = (YCPContext)env;

			initializeExecuteJob(oEnv);

			YFCDocument doc = YFCDocument.getDocumentFor(queryJobDoc);
			YFCElement elem = doc.getDocumentElement();
			
			// Dispatches on the root tag; a message with any other tag is ignored.
			if ("DataExtractJob".equals(elem.getTagName()))
			{
				EntityRepository er = CocDataExtractUtils.getEntityRepository();
				CocDataExtractManager.processJobMessage(oEnv, er, queryJobDoc);
			}
			else if ("DataExtractLastJob".equals(elem.getTagName()))
			{
				processLastJobMessage(oEnv, elem);
			}
			else if ("DataExtractFinalJob".equals(elem.getTagName()))
			{
				processFinalJobMessage(oEnv, elem);
			}
		}
		finally
		{
			cat.endTimer("executeJob - Coc Data Extract Agent");
		}
	}
	
	/**
	 * Refreshes the calendar and statistics context used by the last and final message handlers;
	 * currentTime and threads are not set on this path.
	 */
	private void initializeExecuteJob(YCPContext oEnv)
	{
		try
		{	
			cat.beginTimer("initializeExecuteJob");
	
			calendar = Calendar.getInstance();
			oStatCtx = YFCStatisticsContextFactory.getContext();
			
			if(oEnv.get("BackupPoolByThreadMap") == null)
			{
				oEnv.put("BackupPoolByThreadMap", new ConcurrentHashMap<>());
			}
			
			Set<String> failSet = CocDataExtractUtils.testCustomProperties();
			if(failSet != null && failSet.size() > 0)
			{
				YFCException ex = new YFCException("CDE100016");
				for(String fail : failSet)
				{
					ex.setAttribute(fail.substring(0, fail.indexOf("::")), 
							fail.substring(fail.indexOf("::")+2));
				}
				throw ex;
			}
		}
		finally 
		{
    		cat.endTimer("initializeExecuteJob");
		}
	}
	
	/**
	 * Polls once a minute until the jobs recorded for this run match TotalJobs, then sets the
	 * status to "-1" and, only when no job failed and the DONE file transfer succeeds, advances
	 * next start and next run. Otherwise the window is kept, so the same period is extracted
	 * again. When the wait runs out, the status is reset even though jobs are unfinished.
	 */
	private void processLastJobMessage(YCPContext oEnv, 
			YFCElement elem)
	{
		try
		{		
			cat.beginTimer("processLastJobMessage");
			cat.debug("++++++ LAST MESSAGE EXECUTEJOB- " + elem);

			int counter = 0;
			YTimestamp currentTime = null;
			boolean failuresPresent = false;
			// Default of 30 attempts; a non-numeric property value makes parseInt throw.
			int maxWaitMins = 30;
			
			String maxWaitMinsProp = YFSSystem.getProperty(
					"yfs.coc.dataextract.maxWaitCompletionMins");
			if(maxWaitMinsProp != null)
			{
				maxWaitMins = Integer.parseInt(maxWaitMinsProp);
				cat.debug("MAX_WAIT_MINS_FOR_JOB_COMPLETION set from property "
						 + "yfs.coc.dataextract.maxWaitCompletionMins to " + maxWaitMins);
			}

			String configKey = elem.getAttribute("ConfigKey");
			YTimestamp startts = elem.getYTimestampAttribute("ExtractStartts");
			YTimestamp endts = elem.getYTimestampAttribute("ExtractEndts");
			// This local value shadows the field and, together with configKey, identifies the jobs
			// of this run.
			currentTime = elem.getYTimestampAttribute("CurrentTime");
			YTimestamp nextRun = elem.getYTimestampAttribute("NextRun");
			int frequencyInMins = elem.getIntAttribute("FrequencyInMins");
			int totalJobs = elem.getIntAttribute("TotalJobs");
					
			// At most maxWaitMins attempts, each unmatched attempt followed by a one-minute sleep,
			// so the default waits about 30 minutes.
			while(counter++ < maxWaitMins)
			{
				if(elem.getBooleanAttribute("Processed"))
				{
					break;
				}
				
				YFS_Data_Extract_JobDBHome dbhome = YFS_Data_Extract_JobDBHome.getInstance();
				
				int totalCount = CocDataExtractUtils.getJobCountForRun(oEnv,configKey,currentTime);
				
				// The counts must match exactly; any other count, higher or lower, keeps the loop
				// waiting.
				if(totalCount == totalJobs)
				{
					PLTQueryBuilder failureQry = new PLTQueryBuilder();
					failureQry.appendQueryBuilder(CocDataExtractUtils.getQueryForJobsForRun(configKey,currentTime,dbhome));
					failureQry.appendAND();
					failureQry.appendString(dbhome.getAttribute("Status").getColumnName(),"=","FAILURE");
					int failureCount = dbhome.countWithWhere(oEnv, failureQry);

					YFS_Data_Extract_Config dec = 
						YFS_Data_Extract_ConfigDBHome.getInstance()
						.selectWithPKForUpd(oEnv, configKey);

					if(dec != null)
					{
						cat.debug("All jobs finished. Processing- "
								+ "Task- " + dec.getTask_Id()
								+ ", Table- " + dec.getTable_Name());
						// Status is reset whether or not jobs failed, so the next cycle can start.
						dec.setRunning_Status("-1");
						if(failureCount == 0)
						{
							String donefilename = dec.getTask_Id() 
								+ "__" 
								+ dec.getTable_Name() 
								+ "__" 
								+ startts.toString()
								+ "_"
								+ endts.toString() 
								+ ".DONE";
							cat.debug("Starting DONE file FTP... Filename " + donefilename);
							
							boolean success = CocDataExtractUtils.zipAndFTP(new StringBuffer(), donefilename,false, null);
		
							if(success)
							{
								dec.setNext_Startts(endts);
								cat.debug("Next Startts set from " + startts + " to " + endts
										+ " for Task- " + dec.getTask_Id()
										+ ", Table- " + dec.getTable_Name());
								
								String oldNextrun = nextRun.toString();
								
								// The same stepping as in getDataExtractConfigRunList, using the
								// interval carried in the message.
								while(!currentTime.before(nextRun))
								{
									calendar.setTime(nextRun);
									calendar.add(Calendar.MINUTE, frequencyInMins);
									nextRun = YTimestamp.newTimestamp(calendar.getTime().getTime());
									dec.setNext_Run(nextRun);
								}
								cat.debug("Next Run set from " + oldNextrun + "  to " + nextRun
										+ " for Task- " + dec.getTask_Id()
										+ ", Table- " + dec.getTable_Name());
							}
							else
							{
								cat.error("****** FAILURE FAILURE FAILURE !!! "
										+ "Done file " + donefilename + " FTPing failed. "
										+ "Not updating neststartts and nextrun. This will "
										+ "lead to a re-extract. *******");
								failuresPresent = true;
							}
						}
						else
						{
							cat.debug("****** FAILURE FAILURE FAILURE !!! "
									+ "for Task- " + dec.getTask_Id()
									+ ", Table- " + dec.getTable_Name()
									+ ". Job has " + failureCount 
									+ " failures. Not updating neststartts and "
									+ "nextrun. This will lead to a re-extract. *******");
							failuresPresent = true;
						}
						
						// Written through oEnv; committing is left to the caller of executeJob.
						dec.update();
					}
					else
					{
						cat.warn("Config seems to have been deleted while agent extract "
								+ "was going on for Configkey- " + configKey
								+ ". This can affect the ongoing extract.");
					}
					
					// Marks the message done, so the next loop check exits and the timeout branch
					// below is skipped.
					elem.setAttribute("Processed", "Y");
				}
				else
				{
					cat.debug("Configkey-" + configKey + " Some jobs are still getting "
							+ "processed. Sleeping for a minute before next check. "
							+ "totalCount- " + totalCount + ", totalJobs- " + totalJobs);
					try 
					{
						Thread.sleep(60000L);
					} 
					catch (InterruptedException e) 
					{
						cat.error(e.getMessage());
						// Restores the interrupt flag and leaves the loop, which leads into the
						// timeout handling below.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			
			// Next start is not advanced here, so the same window is extracted again on a later
			// cycle.
			if(!elem.getBooleanAttribute("Processed"))
			{
				cat.error("%%%%%% Configkey-" + configKey + ". WAITED for more than " 
						+ maxWaitMins + " minutes. It is highly likely that the "
						+ "remaining unprocessed jobs have failed, and not exactly running "
						+ "anymore. Updating all remaining RUNNING configurations to NOT_RUNNING.");

				YFS_Data_Extract_Config dec = 
					YFS_Data_Extract_ConfigDBHome.getInstance()
					.selectWithPKForUpd(oEnv, configKey);
				if(dec != null && !"-1".equals(dec.getRunning_Status()))
				{
					dec.setRunning_Status("-1");
					dec.update();
					
					cat.error("Configkey-" + configKey + " Status updated to -1 (NOT_RUNNING) "
							+ "even though not all jobs have finished "
							+ "creation. ");
				}
			}
		}
		finally 
		{
    		cat.endTimer("processLastJobMessage");
		}
	}
	
	/**
	 * Waits until every Config child has as many recorded jobs as it expects, adds that
	 * configuration's job totals once, then publishes row, byte, transfer rate and elapsed time
	 * statistics. If any configuration is still unfinished after the wait, only an error is
	 * logged.
	 */
	private void processFinalJobMessage(YCPContext oEnv, YFCElement rootelem)
	{
		try
		{		
			cat.beginTimer("processFinalJobMessage");
			cat.debug("++++++ FINAL MESSAGE EXECUTEJOB- " + rootelem);
			
			int counter = 0;
			boolean allprocessed = true;
			YTimestamp currentTime = null;
			long totalRecordsProcessed = 0;
			long totalRecordDataXfred = 0;
			long totalFileXfred = 0;
			long totalFileXfrTime = 0;
			
			int maxWaitMins = 30;
			
			String maxWaitMinsProp = YFSSystem.getProperty(
					"yfs.coc.dataextract.maxWaitCompletionMins");
			if(maxWaitMinsProp != null)
			{
				maxWaitMins = Integer.parseInt(maxWaitMinsProp);
				cat.debug("Final check: MAX_WAIT_MINS_FOR_JOB_COMPLETION set from property "
						 + "yfs.coc.dataextract.maxWaitCompletionMins to " + maxWaitMins);
			}
			
			// Allows maxWaitMins + 1 attempts, for example 31 with the default.
			while(counter++ < maxWaitMins+1)
			{
				allprocessed = true;
				// Children already marked processed are skipped, so each configuration's totals
				// are added exactly once.
				for(YFCElement elem : rootelem.getChildren("Config"))
				{
					if(elem.getBooleanAttribute("Processed"))
					{
						continue;
					}
					
					String configKey = elem.getAttribute("ConfigKey");
					currentTime = elem.getYTimestampAttribute("CurrentTime");
					int totalJobs = elem.getIntAttribute("TotalJobs");
					
					int totalCount = CocDataExtractUtils.getJobCountForRun(oEnv, 
													configKey, currentTime);

					if(totalCount != totalJobs)
					{
						cat.debug("#### Final check: Jobs yet to finish. "						
								+ "Configkey- " + configKey
								+ ", totalCount- " + totalCount 
								+ ", totalJobs- " + totalJobs);
						continue;
					}
		
					// Marked before the totals query, so a failed query still counts the
					// configuration as processed, with no totals added for it.
					elem.setAttribute("Processed", "Y");
					try
					{
						/*
						 * Only the columns needed for the statistics are fetched.
						 */
						Set<String> columnSet = new TreeSet<String>();
						columnSet.add("RowsExtracted");
						columnSet.add("AverageRowLength");
						columnSet.add("FileTransferTime");
						columnSet.add("FileTransferSize");
						
						
						YFS_Data_Extract_JobDBHome dbhome = YFS_Data_Extract_JobDBHome.getInstance();
						
						List<YFS_Data_Extract_Job> list = dbhome.listWithWhere(oEnv, 
								CocDataExtractUtils.getQueryForJobsForRun(configKey,currentTime,dbhome), 
								Integer.MAX_VALUE,columnSet);
						
						for (YFS_Data_Extract_Job job : list)
						{
							totalRecordsProcessed += (job.getRows_Extracted() == null) ? 0 : job.getRows_Extracted().longValue();
							// Bytes are rows times average row length for each job; for example,
							// 1000 rows of 200 bytes add 200000.
							totalRecordDataXfred += (job.getRows_Extracted() == null ? 0 : job.getRows_Extracted().longValue()) 
									* (job.getAverage_Row_Length() == null ? 0 : job.getAverage_Row_Length().longValue());
							totalFileXfred += (job.getFile_Transfer_Size() == null ? 0 : job.getFile_Transfer_Size().longValue());
							totalFileXfrTime += (job.getFile_Transfer_Time() == null ? 0 : job.getFile_Transfer_Time().longValue());
						}
					}
					catch(Exception e)
					{
						cat.error("Final check: Error retrieving total extracted records. Proceeding.");
						e.printStackTrace();
					}
				}
				
				for(YFCElement elem : rootelem.getChildren("Config"))
				{
					// Stops at the first unprocessed child, which leaves allprocessed false.
					allprocessed &= elem.getBooleanAttribute("Processed");
					if(!allprocessed)
					{
						cat.debug("Final check: Unprocessed- " 
								+ elem.getAttribute("ConfigKey"));
						break;
					}
				}
				
				if(allprocessed)
				{
					break;
				}

				/*
				 * This is put within try catch. It is not critical.
				 */
				try
				{
					cat.debug("Final check: Some jobs are still getting processed. Sleeping for a minute before next check...");
					Thread.sleep(60000L);
				}
				catch (InterruptedException e)
				{
					cat.error(e.getMessage());
				}
			}
			
			if(allprocessed)
			{
				cat.debug("STATISTICS: TOTAL RECORDS EXTRACTED- " + totalRecordsProcessed);
		        oStatCtx.addToStatistic("CdeTotalRecordsExtracted",totalRecordsProcessed);
				
		        cat.debug("STATISTICS: TOTAL RECORDS DATA EXTRACTED- " + totalRecordDataXfred + " Bytes");
		        oStatCtx.addToStatistic("CdeTotalDataExtractedBytes",totalRecordDataXfred);

		        if(totalFileXfrTime > 0)
		        {
					cat.debug("STATISTICS: TotalZipFileXfred- " + totalFileXfred 
							+ " Bytes, TotalZipFileXfrTime- " + totalFileXfrTime);
					// The guard above keeps the divisor above zero; for example, 5000 bytes over a
					// time of 2000 gives 2.5, rounded to two decimals.
					double rate = ((double) totalFileXfred / totalFileXfrTime);
					rate = YFCDoubleUtils.roundOff(rate, 2);
					
					cat.debug("STATISTICS: AVG FILE XFR RATE (KBPS)- " + rate);
			        oStatCtx.addToStatistic("CdeAvgFileXfrRateKBps",rate);
		        }
		        
		        YTimestamp time = YTimestamp.newTimestamp();
				cat.debug("STATISTICS: THE WHOLE EXTRACT FOR THIS ITERATION FINISHED. "
						+ "CURRENT TIME - " + time);
				
				// Uses the run time last read from a Config child; the elapsed seconds run from it
				// to now.
				if(currentTime != null)
				{
					long diffSecs = (time.getTime() - currentTime.getTime())/1000L;
					cat.debug("STATISTICS: TOTAL TIME TAKEN IN SECS- " + diffSecs);
					oStatCtx.addToStatistic("CdeTotalExtractionTimeSecs", diffSecs);
				}
			}
			else
			{
				cat.error("%%%%%% WAITED for more than " + (maxWaitMins+1) + " "
						+ "minutes to update statistics.");
			}
		}
		finally 
		{
    		cat.endTimer("processFinalJobMessage");
		}
	}

    /**
     * Sums the jobs still pending over configurations whose status is not "-1". Each status is
     * read as the number of jobs created: a non-numeric status or "0" (claimed with no jobs yet)
     * adds nothing. Each remaining status is reduced by that configuration's matching job rows.
     */
    public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria)
    {
    	try
    	{
        	cat.beginTimer("getPendingJobCount");

        	int pendingJobs = 0;
            
            PLTQueryBuilder qBldr = new PLTQueryBuilder(YFS_Data_Extract_ConfigDBHome.getInstance());
            qBldr.appendString("RUNNING_STATUS","<>","-1");
            List<YFS_Data_Extract_Config> list =  
            	YFS_Data_Extract_ConfigDBHome.getInstance().listWithWhere(ctx,qBldr,Integer.MAX_VALUE);

            for(YFS_Data_Extract_Config cfg : list)
            {
            	String status = cfg.getRunning_Status();
            	int totalJobs = 0;
            	try
            	{
            		totalJobs = Integer.parseInt(status);
            	}
            	catch(NumberFormatException nfe)
            	{
            		continue;
            	}
            	if(totalJobs == 0)
            	{
            		continue;
            	}
            	
            	YTimestamp nextRun = cfg.getNext_Run();
            	if(nextRun == null)
            	{
            		// With no next run the lowest timestamp is used, so every job row of the
            		// configuration matches.
            		nextRun = YTimestamp.getLowTimestamp();
            	}
                PLTQueryBuilder qBldr2 = new PLTQueryBuilder(YFS_Data_Extract_JobDBHome.getInstance());
                // Jobs of this config with RUN_AT at or after nextRun count as done. Pending is total
                // minus done, never below zero.
                qBldr2.appendYTimestamp("RUN_AT",">=",nextRun);
                qBldr2.appendAND().appendString("DATA_EXTRACT_CONFIG_KEY","=",cfg.getData_Extract_Config_Key());
                
            	int doneJobs = 
            		YFS_Data_Extract_JobDBHome.getInstance().countWithWhere(ctx,qBldr2);
            	// For example, a status of "10" with 4 matching rows gives 6 pending.
            	int thisPendingJobs = totalJobs - doneJobs;
            	if(thisPendingJobs < 0)
            		thisPendingJobs = 0;
            	pendingJobs += thisPendingJobs;
            }
            return pendingJobs;
    	}
    	finally
    	{
        	cat.endTimer("getPendingJobCount");
    	}
    }

	/**
	 * Runs one cycle in a single context: prints the pending count, builds the jobs, runs each
	 * message in order with a commit after each, calls getJobs again with the last message (which
	 * produces no new messages), and prints the pending count between steps.
	 */
	public static void main(String[] args) throws Exception
	{
		YCPContext oEnv = null;
		try
		{
			oEnv = new YCPContext("test", "test");
			CocDataExtractAgent cdeAgent = new CocDataExtractAgent();
			
			YFCDocument criteriaDoc = YFCDocument
			.getDocumentFor("<Attributes><Attribute FlowName=\"COC_DATA_EXTRACT\" DataType=\"Text-20\" Name=\"Action\" Value=\"Get\"/></Attributes>");
			
			List<Document> list = null;
			int i = 0;
			
			System.out.println(cdeAgent.getPendingJobCount(oEnv, criteriaDoc
.getDocumentElement()));
			while(i++ < 1)
			{
				list = cdeAgent.getJobs(oEnv, criteriaDoc
						.getDocument(), null);
			}
			oEnv.commit();
			System.out.println(cdeAgent.getPendingJobCount(oEnv, criteriaDoc
					.getDocumentElement()));

			// getJobs returns null when initialization fails or a configuration is still running,
			// and then no message is executed.
			if(list == null) 
				return;
			Document lastDoc = null;
			for(Document doc : list)
			{
				cdeAgent.executeJob(oEnv, doc);
				oEnv.commit();
				lastDoc = doc;
				System.out.println(cdeAgent.getPendingJobCount(oEnv, criteriaDoc
						.getDocumentElement()));
			}
			cdeAgent.getJobs(oEnv, criteriaDoc
					.getDocument(), lastDoc);
			oEnv.commit();
			System.out.println(cdeAgent.getPendingJobCount(oEnv, criteriaDoc
					.getDocumentElement()));
		}
		catch(Exception e)
		{
			oEnv.rollback();
			e.printStackTrace();
		}
		finally
		{
			oEnv.close();
			// Ends the JVM in every case, after an exception as well.
			System.exit(0);
		}
	}

}
