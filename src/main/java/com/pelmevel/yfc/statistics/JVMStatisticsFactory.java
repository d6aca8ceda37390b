/*
 * Reads heap and thread figures from the platform MXBeans at the moment of the call. Each figure
 * becomes a PLTStatisticObject of service, type and context "JVM" for the given host, server name
 * and server id. generateJVMStats returns four such objects, heap figures in mebibytes and thread
 * counts as plain numbers.
 */
package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.log.YFCLogRegistry;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Heap and thread figures of the running JVM as statistic objects of the service "JVM".
 */
public class JVMStatisticsFactory {
	/**
	 * Bytes per mebibyte, 1048576; a heap with 536870912 bytes used reports 512.0.
	 */
	private static final double MB = 1024.0 * 1024.0;

	public static Collection<PLTStatisticObject> generateJVMStats(String hostName, String serverName, String serverId) {
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		List<PLTStatisticObject> stats = new ArrayList<>();
		stats.add(newStat("HeapUsedMB", heap.getUsed() / MB, hostName, serverName, serverId));
		// MemoryUsage gives -1 when no maximum is defined, which divides to about -0.00000095.
		stats.add(newStat("HeapMaxMB", heap.getMax() / MB, hostName, serverName, serverId));
		stats.add(newStat("ThreadCount", threads.getThreadCount(), hostName, serverName, serverId));
		stats.add(newStat("PeakThreadCount", threads.getPeakThreadCount(), hostName, serverName, serverId));
		return stats;
	}

	private static PLTStatisticObject newStat(String name, double value, String hostName, String serverName, String serverId) {
		PLTStatisticObject stat = new PLTStatisticObject();
		stat.setHostName(hostName);
		stat.setServerName(serverName);
		stat.setServerId(serverId);
		// Each statistic takes its own Date, so the four may differ by the milliseconds between
		// calls.
		stat.setCreationTime(new Date());
		stat.setStatName(name);
		stat.setStatValue(value);
		stat.setServiceName("JVM");
		stat.setServiceType("JVM");
		stat.setContextName("JVM");
		stat.setTenantId(YFCLogRegistry.getTenantId());
		return stat;
	}
}
