package com.caltetro.logsystem.client.model;

import java.util.List;
import java.util.Map;

/**
 * a DAO call: a service log with its parameter values
 */
public class DaoLog extends ServiceLog {
	/**
	 * Null until set. The setter keeps the caller's list, not a copy.
	 */
	private List<Map<String, String>> parametersValue;

	public List<Map<String, String>> getParametersValue() {
		return parametersValue;
	}

	public void setParametersValue(List<Map<String, String>> parametersValue) {
		this.parametersValue = parametersValue;
	}
}
