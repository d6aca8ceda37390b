/*
 * Stand-in for the host platform's IStatisticObject: one exported statistic record as its
 * consumers read it.
 */
package com.pelmevel.yfc.statistics.interfaces;

public interface IStatisticObject {

	String getHostName();

	String getServerName();

	String getServerId();

	String getStatName();

	double getStatValue();

	String getServiceType();

	String getServiceName();

	String getContextName();
}
