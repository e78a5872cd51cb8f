/*
 * Holds one method call as a serializable bean: start and end times, the owning class and method
 * name, the return value as text, the parameter type names, and an error flag with its message.
 * DaoLog extends it to add parameter values.
 */
package com.caltetro.logsystem.client.model;

import java.io.Serializable;
import java.util.List;

public class ServiceLog implements Serializable {
	private long startTime;
	private long endTime;
	private String belongClass;
	private String methodName;
	private String returnValue;
	/**
	 * Stays null until setParametersType is called, and the getter returns the stored list itself.
	 */
	private List<String> parametersType;
	/**
	 * False by default; errorMsg is a separate field that setError neither sets nor clears.
	 */
	private boolean error;
	private String errorMsg;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getBelongClass() {
		return belongClass;
	}

	public void setBelongClass(String belongClass) {
		this.belongClass = belongClass;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public List<String> getParametersType() {
		return parametersType;
	}

	public void setParametersType(List<String> parametersType) {
		this.parametersType = parametersType;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
