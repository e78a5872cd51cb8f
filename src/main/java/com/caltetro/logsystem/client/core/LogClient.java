/*
 * Provides the producer side of the logging pipeline. The constructors read or take a server URL,
 * a directory for unsent logs and a log4j switch, and build then creates the shared DoubleQueue
 * and starts a SendTask thread that drains it. During build, a short-lived ThriftClient resends
 * saved .ser files and, if the server answered ping, records the offset between server and local
 * clocks. offer only enqueues, getCurrentTime applies the stored offset, and close hands shutdown
 * to the send task.
 */
package com.caltetro.logsystem.client.core;

import com.caltetro.logsystem.client.enums.ApplicationTypes;
import com.caltetro.logsystem.client.model.LogData;
import com.caltetro.logsystem.client.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Discription:client object
 *
 */
public class LogClient {
	private DoubleQueue<LogData> queue;
	private long diffTime = 0;
	private SendTask sendTask = null;
	private Logger logger = Logger.getLogger(LogClient.class);

	public LogClient(String env, String propertiesFilePath,
			ApplicationTypes appType) throws Exception {
		FileInputStream fis = new FileInputStream(propertiesFilePath);
		Properties properties = new Properties();
		properties.load(fis);
		fis.close();
		String serverURL = properties.get(env + ".SERVERURL").toString();
		String seriailizePath = properties.getProperty(
				env + ".SERIAILIZEPATH").toString();
		boolean islog = properties.getProperty(env + ".ISLOG").toString().equalsIgnoreCase("true");
		build(serverURL, seriailizePath, appType,islog);

	}
	public LogClient(String serverUrl,String seriailizePath,ApplicationTypes appType,boolean haslog4j){
		build(serverUrl, seriailizePath, appType,haslog4j);
	}

	private void build(String serverUrl,String seriailizePath, ApplicationTypes appType,boolean haslog4j) {
		queue = new DoubleQueue<LogData>();// Double queue container
		// The directory is created up front because unsent batches are written into it as .ser
		// files.
		File d=new File(seriailizePath);
		if(!d.exists()){
			d.mkdirs();
		}
		ThriftClient c = new ThriftClient(serverUrl,seriailizePath,haslog4j);
		if (c != null) {
			//process serialize log file
			c.doDeserailize(appType.getId());
			// Only a healthy connection sets diffTime; otherwise it stays 0 and getCurrentTime
			// returns plain local time. For example, a server time of 1000 and a local time of 990
			// give a diffTime of 10.
			if (c.isHealth) {
				// log server current time
				diffTime = c.getCurrentTime()
						- DateUtil.getLocalTime();
				c.close();
				c = null;
			}
		}
		//create background thread
		sendTask = new SendTask(serverUrl,seriailizePath, appType.getId(), queue,haslog4j);
		Thread t = new Thread(sendTask);
		t.start();
		if(haslog4j){
			logger.info("create a log client for application:" + appType.getName()
					+ ",and the remote server url is :" + serverUrl);
		}		
	}

	/**
	 * add LogData element to queue container
	 */
	public void offer(LogData logData) {
		queue.offer(logData);
	}

	/**
	 * get server distributed now time
	 */
	public long getCurrentTime() {
		return diffTime + DateUtil.getLocalTime();
	}
	/**
	 * close client,release resource
	 */
	public void close(){
		if(sendTask!=null){
			sendTask.close();
		}
	}

}
