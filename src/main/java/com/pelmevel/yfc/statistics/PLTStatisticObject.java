/*
 * Carries one named numeric figure together with where it was taken: host, server name and id,
 * service name and type, context, tenant and creation time. Callers fill it through the setters,
 * as JVMStatisticsFactory does, and read it back through the getters or toString.
 */
package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;

import java.util.Date;

/**
 * One exported statistic: a named value with the server, service and context it was taken in.
 */
public class PLTStatisticObject implements IStatisticObject {
	private String hostName;
	private String serverId;
	private String serverName;
	/**
	 * creationTime and tenantId have setters but no getters here; within this class only toString
	 * reads them.
	 */
	private Date creationTime;
	private String statName;
	/**
	 * A primitive, so a statistic whose value was never set holds 0.0 rather than null.
	 */
	private double statValue;
	private String serviceName;
	private String serviceType;
	private String tenantId;
	private String contextName;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getStatName() {
		return statName;
	}

	public void setStatName(String statName) {
		this.statName = statName;
	}

	public double getStatValue() {
		return statValue;
	}

	public void setStatValue(double statValue) {
		this.statValue = statValue;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	/**
	 * Puts statName and statValue first; any string field left unset prints as the word null.
	 */
	public String toString() {
		return "PLTStatisticObject[statName=" + statName + ", statValue=" + statValue + ", hostName=" + hostName
				+ ", serverId=" + serverId + ", serverName=" + serverName + ", serviceName=" + serviceName
				+ ", serviceType=" + serviceType + ", contextName=" + contextName + ", tenantId=" + tenantId
				+ ", creationTime=" + creationTime + "]";
	}
}
