/*
 * Holds one page request as a plain serializable bean: its start and end times, server ID, IP
 * address, curl and purl, request method, user agent, request content, user account and cookie id.
 * Each field is set and read through its own getter and setter, with no checks or conversion.
 */
package com.caltetro.logsystem.client.model;

import java.io.Serializable;

public class PageEventLog implements Serializable {
	private long startTime;
	private long endTime;
	/**
	 * Primitive fields such as serverID and cookieId read 0 until set, while every String field
	 * reads null.
	 */
	private int serverID;
	private String iPAddress;
	private String curl;
	private String purl;
	private String reqeustMetohd;
	private String userAgent;
	private String requestContent;
	private String userAccount;
	private int cookieId;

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

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	/**
	 * The accessors keep the field's lowercase i, so they are getiPAddress and setiPAddress rather
	 * than getIPAddress.
	 */
	public String getiPAddress() {
		return iPAddress;
	}

	public void setiPAddress(String iPAddress) {
		this.iPAddress = iPAddress;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public String getPurl() {
		return purl;
	}

	public void setPurl(String purl) {
		this.purl = purl;
	}

	public String getReqeustMetohd() {
		return reqeustMetohd;
	}

	public void setReqeustMetohd(String reqeustMetohd) {
		this.reqeustMetohd = reqeustMetohd;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getCookieId() {
		return cookieId;
	}

	public void setCookieId(int cookieId) {
		this.cookieId = cookieId;
	}
}
