/*
 * Bundles one request guid with its DAO log entries, service log entries and a single page event
 * log, all read and replaced through plain getters and setters.
 */
package com.caltetro.logsystem.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogData implements Serializable {
	/**
	 * Both lists start empty rather than null, and the getters return the stored list itself, so
	 * callers can append entries without calling a setter.
	 */
	private List<DaoLog> daoLogs = new ArrayList<DaoLog>();
	private PageEventLog pageEventLog;
	private List<ServiceLog> serviceLogs = new ArrayList<ServiceLog>();
	private String requestGuid;

	public List<DaoLog> getDaoLogs() {
		return daoLogs;
	}

	public void setDaoLogs(List<DaoLog> daoLogs) {
		this.daoLogs = daoLogs;
	}

	public List<ServiceLog> getServiceLogs() {
		return serviceLogs;
	}

	public void setServiceLogs(List<ServiceLog> serviceLogs) {
		this.serviceLogs = serviceLogs;
	}

	public PageEventLog getPageEventLog() {
		return this.pageEventLog;
	}

	public String getRequestGuid() {
		return requestGuid;
	}

	public void setPageEventLog(PageEventLog pageEventLog) {
		this.pageEventLog = pageEventLog;
	}

	public void setRequestGuid(String requestGuid) {
		this.requestGuid = requestGuid;
	}
}
