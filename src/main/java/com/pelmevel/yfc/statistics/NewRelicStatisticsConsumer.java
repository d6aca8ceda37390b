/*
 * Turns each batch of statistics into New Relic custom events named "OMSStatistics", then sends
 * one set of JVM statistics for the host and server of the batch's first element. The agent's
 * Insights object and its recordCustomEvent method are looked up by reflection once, in the static
 * block. This happens only when the yfs property nr.stat.monitoring is true. If the lookup fails,
 * the error is logged, the method reference stays null, and later events are built and logged but
 * not sent.
 */
package com.pelmevel.yfc.statistics;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;
import com.pelmevel.yfc.statistics.interfaces.PLTStatisticsConsumer;
import com.pelmevel.yfc.util.YFCCommon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class NewRelicStatisticsConsumer implements PLTStatisticsConsumer {

	private static final String customerName = System.getProperty("clientname");
	private static final String envName = System.getProperty("cocEnvName");
	/**
	 * Defaults to false; when false, the reflection lookup is skipped and consumeStatistics does
	 * nothing.
	 */
	private static final boolean newRelicLoggingEnabled = Manager.getBooleanProperty("yfs", "nr.stat.monitoring", false); 
	private static final String newRelicEventName = "OMSStatistics";
	
	public static YFCLogCategory cat = YFCLogCategory.instance(NewRelicStatisticsConsumer.class);
	
	/**
	 * Set at most once by the static block; pushAsEventToNewRelic tests it for null before every
	 * call.
	 */
	private static Method recordCustomEventMethod = null;
	private static Object insightsServiceImpl = null;
	
	static {
		if (newRelicLoggingEnabled) {
			try {
				// Loading the agent class by name means this class needs no compile-time reference
				// to the New Relic API; a missing agent ends in ClassNotFoundException, which is
				// logged.
				Class nrClass = Class.forName("com.newrelic.api.agent.NewRelic");
				Method getAgentMethod = nrClass.getMethod("getAgent");
				Object agentImpl = getAgentMethod.invoke(null);
				Method getInsightsMethod = agentImpl.getClass().getMethod("getInsights");
				insightsServiceImpl = getInsightsMethod.invoke(agentImpl);
				// Resolved on the runtime class of the Insights object with the (String, Map)
				// signature that each event call passes.
				recordCustomEventMethod = insightsServiceImpl.getClass().getMethod("recordCustomEvent", String.class, Map.class);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e) {
				cat.error(e);
			}
		}
	}
	
	@Override
	public void consumeStatistics(Collection<IStatisticObject> stats) {
		try {
			if (newRelicLoggingEnabled && !stats.isEmpty()) {
				// The isEmpty test above guarantees that next() has an element; the first
				// statistic alone supplies the host, server and id used for the JVM statistics.
				Collection<IStatisticObject> statCol = new ArrayList<>(stats);
				IStatisticObject first = statCol.iterator().next();
				String hostName =first.getHostName();
				String serverName =first.getServerName(); 
				String serverId = first.getServerId();
				for(IStatisticObject stat:stats) {
					pushAsEventToNewRelic(stat);
				}
				// JVM statistics go out once per batch, after all of the batch's own events.
				sendJvmStats(hostName,serverName,serverId);
			}
		} catch (NoSuchElementException ex) {
			cat.info(ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Call newrelic to push data 
	 * 
	 * @param stat
	 */
	private void pushAsEventToNewRelic(IStatisticObject stat) {
		Map<String, Object> attributes = getAttributes(stat);
		// Both the raw statistic and its attribute map are logged at info level for every event,
		// including when sending is unavailable.
		cat.info("Statistic raw: "+stat.toString());
		cat.info("attributes: "+attributes.toString());
		try {
			if(recordCustomEventMethod!=null) {
				recordCustomEventMethod.invoke(insightsServiceImpl, newRelicEventName, attributes);
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			cat.error(e);
		}
	}

	/**
	 * Get attributes from statistic object
	 * 
	 * @param stat
	 * @return
	 */
	private Map<String, Object> getAttributes(IStatisticObject stat) {
		// A stat named "ResponseTime" gets a "timer" attribute and any other name gets "counter".
		// contextName is added only when it differs from serviceName, so service "getOrder" with
		// context "getOrder" produces no contextName key. The value is narrowed to float.
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("customer", customerName);
		attributes.put("env", envName);
		String statName = stat.getStatName(); 
		if(YFCCommon.equals(statName, "ResponseTime")){
			attributes.put("timer", statName); 
		}else {
			attributes.put("counter", statName); 
		}
		attributes.put("hostName", stat.getHostName()); 
		attributes.put("serverName", stat.getServerName()); 
		attributes.put("serviceId", stat.getServerId()); 
		attributes.put("serviceType", stat.getServiceType()); 
		String serviceName = stat.getServiceName();
		attributes.put("serviceName", serviceName); 
		String contextName = stat.getContextName();
		if(!YFCCommon.equals(serviceName, contextName)) {
			attributes.put("contextName", contextName); 
		}
		attributes.put("statName", statName); 
		attributes.put("statValue", (float)stat.getStatValue()); 
		return attributes;
	}
	
	/**
	 * Generate jvm stats and send to New Relic
	 * @param hostName
	 * @param serverName
	 * @param serverId
	 */
	public void sendJvmStats(String hostName,String serverName,String serverId) {
		// Each generated JVM statistic passes through the same attribute mapping and send path as
		// ordinary statistics.
		Collection<? extends IStatisticObject> jvmStats = JVMStatisticsFactory.generateJVMStats(hostName,serverName,serverId);
		for(IStatisticObject stat:jvmStats) {
			pushAsEventToNewRelic(stat);
		}
	}

}
