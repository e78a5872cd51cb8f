/*
 * Wraps one Thrift HTTP connection to the log server using the compact protocol. Construction
 * opens the connection and pings the server, and isHealth stays false if either step throws.
 * Callers add records with copyDataToTObject, which converts each LogData into a TLogData in an
 * in-memory batch, and then call send. Before each send, batches loaded from disk by earlier
 * deserialization are pushed first. A failed send writes the batch to a timestamped .ser file, and
 * doDeserailize reads such files back, sending them at once when healthy or parking them in a
 * static map shared by all instances.
 */
package com.caltetro.logsystem.client.core;

import com.caltetro.logsystem.client.model.DaoLog;
import com.caltetro.logsystem.client.model.LogData;
import com.caltetro.logsystem.client.model.ServiceLog;
import com.caltetro.logsystem.client.utils.DateUtil;
import com.caltetro.logsystem.thrift.TDaoLog;
import com.caltetro.logsystem.thrift.TLogData;
import com.caltetro.logsystem.thrift.TPageEventLog;
import com.caltetro.logsystem.thrift.TServiceLog;
import com.caltetro.logsystem.thrift.ThriftForLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;

/**
 * Discription: Thrift Http Client
 */
class ThriftClient {

	private Logger logger = Logger.getLogger(ThriftClient.class);
	private String serverUrl = "";
	private String serializePath="";
	private THttpClient thc = null;
	private ThriftForLog.Client client = null;
	/**
	 * Created first in initilize, so the batch exists even when connecting fails.
	 */
	private List<TLogData> list = null;
	/**
	 * Static map shared by every instance that holds batches read from .ser files, keyed by file
	 * path, until a healthy send delivers them; putIfAbsent keeps the first batch loaded for a
	 * path.
	 */
	private static ConcurrentHashMap<String, List<TLogData>> serializeList = new ConcurrentHashMap<String, List<TLogData>>();
	public boolean isHealth = false;
	private boolean haslog4j=false;
	/**
	 * Set after a successful send, so that doSerialize does not also write that batch to disk.
	 */
	private boolean isSended =false;

	public ThriftClient(String serverUrl,String serializePath, boolean haslog4j) {
		try {
			this.haslog4j=haslog4j;
			this.serializePath=serializePath;
			this.serverUrl = serverUrl;
			initilize();
		} catch (Exception e) {
			isHealth = false;
			if(haslog4j){
				logger.error(e);
			}
			
		}
	}
	/**
	 * Any exception here, from building the transport or from ping, is caught by the constructor
	 * and leaves isHealth false.
	 */
	private void initilize() throws Exception{
		list = new ArrayList<TLogData>();
		thc = new THttpClient(serverUrl);
		TProtocol protocol = new TCompactProtocol(thc);
		client = new ThriftForLog.Client(protocol);
		isHealth = client.ping();
	}
	/**
	 * Clears client after closing the transport, so send skips it afterwards and getCurrentTime
	 * falls back to local time.
	 */
	public void close(){
		if(thc!=null){
			thc.close();
			client=null;
		}
	}
	/**
	 * Asks the server again only if the last known state was healthy; a Thrift error marks this
	 * instance unhealthy.
	 */
	public boolean ping(){
		try {
			return client!=null&&isHealth?client.ping():false;
		} catch (TException e) {
			if(logger!=null){
				logger.error(e);
			}
			isHealth=false;
		}
		return false;
	}

	/**
	 * Sends nothing when unhealthy, closed or holding an empty batch. A Thrift error, whether
	 * raised by a parked batch or by this batch, saves this batch to disk, clears it and sets
	 * isHealth to false, so later sends on this instance are skipped.
	 */
	public void send(String appFlag) {
		try {
			if (client != null&& isHealth && list.size() > 0) {
				// before send log data,check the serialize file list
				dealSerializeList(appFlag);
				//send log data to distribute server
				client.send(appFlag, list);
				isSended = true;
			}
		} catch (TException e) {
			isHealth = false;
			if(haslog4j){
				logger.error(e);
			}
			// the log data is not sent, keep it on local disk
			doSerialize();
			list.clear();
		}
	}

	/**
	 * Sends each parked batch and deletes its file; the map keys are removed only in a second loop
	 * over the collected names, after every send has succeeded.
	 */
	private void dealSerializeList(String appFlag) throws TException {
		if (serializeList.size() > 0) {
			HashSet<String> temphs = new HashSet<String>();
			File tempFile = null;
			//deal ser file on this server
			for (String fileName : serializeList.keySet()) {
				List<TLogData> temp = serializeList.get(fileName);
				client.send(appFlag, temp);
				temphs.add(fileName);
				tempFile = new File(fileName);
				tempFile.delete();
				tempFile = null;
			}
			//remove these deal file name in serializeList cache
			for (String fn : temphs) {
				serializeList.remove(fn);
			}
		}
	}

	/**
	 * Returns server time while connected; after close, or on a Thrift error, it returns local
	 * time, and the error also marks this instance unhealthy.
	 */
	public long getCurrentTime() {
		try {
			if (client != null) {
				return client.getCurrentTime();
			}
		} catch (TException e) {
			isHealth = false;
			if(haslog4j){
				logger.error(e);
			}
		}
		return DateUtil.getLocalTime();
	}

	public void doSerialize() {
		ObjectOutputStream out =null;
		FileOutputStream fos=null;
		try {
			// Serialize is not used if the data has been transmitted to server
			if (!this.isSended) {
				// Names the file after the current local time value, so a value of 1234 gives the
				// path <serializePath>/1234.ser.
				String filePath=serializePath+"/" + DateUtil.getLocalTime()+ ".ser";
				fos = new FileOutputStream(filePath);
				out= new ObjectOutputStream(fos);
				out.writeObject(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(haslog4j){
				logger.error(e);
			}
		} finally{
			// Closing the object stream also closes the file stream beneath it.
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					if(haslog4j){
						logger.error(e);
					}
				}
			}
		}
	}

	/**
	 * Loads every .ser file in the serialize directory. With a healthy connection each batch is
	 * sent and its file deleted; otherwise the batch is parked in the shared map under its path
	 * and the file stays. An unreadable file is logged and left in place, while a send error stops
	 * processing of the remaining files.
	 */
	@SuppressWarnings("unchecked")
	public void doDeserailize(String appFlag) {
		ObjectInputStream in = null;
		List<TLogData> tempList = null;
		try {
			File dir = new File(serializePath);
			File tempFile = null;
			// A missing path or a plain file loads nothing.
			if (dir.isDirectory()) {
				String[] fileList = dir.list();
				for (String filename : fileList) {
					if (filename.endsWith(".ser")) {
						try {
							in = new ObjectInputStream(new FileInputStream(
									serializePath+"/" + filename));
							tempList = (List<TLogData>) in.readObject();
						} catch (Exception e) {
							if(haslog4j){
								logger.error(e);
							}
							// keep the unreadable file and go on with the next one
							if(in!=null){
								in.close();
							}
							continue;
						}
						// if the log server is healthy, send the original log
						if (this.client != null&& this.isHealth && tempList.size() > 0) {
							// Only a non-empty batch is sent; an empty one is parked in the map
							// just as when the server is unhealthy.
							this.client.send(appFlag, tempList); 
							// remove it from client file system
							tempFile = new File(serializePath+"/"+ filename);
							tempFile.delete();
							tempFile = null;
						} else {
							// log server unhealth, add to deserial cache
							serializeList.putIfAbsent(serializePath+"/"+ filename,
									tempList);
						}
						in.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(haslog4j){
				logger.error(e);
			}
			
		} finally {
			tempList=null;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					if(haslog4j){
						logger.error(e);
					}
					
				}
			}
		}
	}

	/**
	 * wrap the LogData into a thrift object and add it to the send list
	 */
	public void copyDataToTObject(LogData logData) {
		// An exception while converting drops only this record; records already in the batch
		// remain.
		try {
			TLogData tLog = new TLogData();
			tLog.setRequest_guid(logData.getRequestGuid());
			copyPageEventData(logData, tLog);
			copyServiceLog(logData, tLog);
			copyDaoLog(logData, tLog);
			list.add(tLog);
		} catch (Exception e) {
			if(haslog4j){
				logger.error(e);
			}
			
		}
	}

	/**
	 * Copies the page event field by field; without a page event the TLogData leaves that field
	 * unset.
	 */
	private void copyPageEventData(LogData logData, TLogData tLog) {
		if (logData.getPageEventLog() != null) {
			TPageEventLog tpage = new TPageEventLog();
			tLog.setT_page_event_log(tpage);
			tpage.setStart_time(logData.getPageEventLog().getStartTime());
			tpage.setEnd_time(logData.getPageEventLog().getEndTime());
			tpage.setServer_id(logData.getPageEventLog().getServerID());
			tpage.setIP_address(logData.getPageEventLog().getiPAddress());
			tpage.setCurl(logData.getPageEventLog().getCurl());
			tpage.setPurl(logData.getPageEventLog().getPurl());
			tpage.setRequest_method(logData.getPageEventLog().getReqeustMetohd());
			tpage.setUser_agent(logData.getPageEventLog().getUserAgent());
			tpage.setRequest_content(logData.getPageEventLog()
					.getRequestContent());
			tpage.setUser_account(logData.getPageEventLog().getUserAccount());
			tpage.setCookie_id(logData.getPageEventLog().getCookieId());
		}
	}

	/**
	 * Converts service logs in order; a null or empty list leaves the field unset rather than
	 * setting an empty list.
	 */
	private void copyServiceLog(LogData logData, TLogData tLog) {
		if (logData.getServiceLogs() != null
				&& logData.getServiceLogs().size() > 0) {
			List<TServiceLog> slogs = new ArrayList<TServiceLog>();
			tLog.setT_service_logs(slogs);
			for (ServiceLog serviceLog : logData.getServiceLogs()) {
				TServiceLog slog = new TServiceLog();
				slog.setStart_time(serviceLog.getStartTime());
				slog.setEnd_time(serviceLog.getEndTime());
				slog.setBelong_class(serviceLog.getBelongClass());
				slog.setMethod_name(serviceLog.getMethodName());
				slog.setReutrn_value(serviceLog.getReturnValue());
				slog.setParameters_type(serviceLog.getParametersType());
				slog.setIs_error(serviceLog.isError());
				slog.setError_msg(serviceLog.getErrorMsg());
				slogs.add(slog);
			}
		}
	}

	/**
	 * Works like the service conversion but also copies the per-call parameter value maps.
	 */
	private void copyDaoLog(LogData logData, TLogData tLog) {
		if (logData.getDaoLogs() != null && logData.getDaoLogs().size() > 0) {
			List<TDaoLog> dlogs = new ArrayList<TDaoLog>();
			tLog.setT_dao_logs(dlogs);
			for (DaoLog daoLog : logData.getDaoLogs()) {
				TDaoLog dlog = new TDaoLog();
				dlog.setStart_time(daoLog.getStartTime());
				dlog.setEnd_time(daoLog.getEndTime());
				dlog.setBelong_class(daoLog.getBelongClass());
				dlog.setMethod_name(daoLog.getMethodName());
				dlog.setReutrn_value(daoLog.getReturnValue());
				dlog.setParameters_type(daoLog.getParametersType());
				dlog.setIs_error(daoLog.isError());
				dlog.setError_msg(daoLog.getErrorMsg());
				dlog.setParameters_value(daoLog.getParametersValue());
				dlogs.add(dlog);
			}
		}
	}

}
