/*
 * Demonstrates the client by building a LogClient from the properties file under the DEV prefix,
 * queueing ten sample records, then queueing another hundred every minute without end. Each record
 * gets a request id ending in its loop index, one page event log, two service log entries and two
 * DAO log entries. Each builder call returns new objects, but each list repeats a single entry
 * object. Nothing here sends directly; offer only queues, and the client's background thread
 * handles delivery.
 */
import com.caltetro.logsystem.client.core.LogClient;
import com.caltetro.logsystem.client.enums.ApplicationTypes;
import com.caltetro.logsystem.client.model.DaoLog;
import com.caltetro.logsystem.client.model.LogData;
import com.caltetro.logsystem.client.model.PageEventLog;
import com.caltetro.logsystem.client.model.ServiceLog;
import com.caltetro.logsystem.client.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class clientDemo {
	public static void main(String[] args) throws Exception {
		System.out.println("begin send log to remote server");
		// Reads DEV.SERVERURL, DEV.SERIAILIZEPATH and DEV.ISLOG from logsys.properties in the
		// working directory; each key must be present or the constructor throws and main ends.
		LogClient client=new LogClient("DEV", "logsys.properties", ApplicationTypes.LIMS_CORE_PROFESSION);
		for(int i=0;i<10;i++){
			LogData ldata=new LogData();
			ldata.setRequestGuid("110111dfdf"+i);
			ldata.setPageEventLog(buildPageLog());
			ldata.setServiceLogs(buildService());
			ldata.setDaoLogs(buildDaoLog());
			client.offer(ldata);
		}
		// This loop has no exit; an interrupt during the one-minute sleep is printed and the next
		// round begins.
		while(true){
			try {
				Thread.sleep(60*1000);
				for(int i=0;i<100;i++){
					LogData ldata=new LogData();
					ldata.setRequestGuid("110111eee"+i);
					ldata.setPageEventLog(buildPageLog());
					ldata.setServiceLogs(buildService());
					ldata.setDaoLogs(buildDaoLog());
					client.offer(ldata);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static PageEventLog buildPageLog(){
		PageEventLog plog=new PageEventLog();
		plog.setCookieId(1111);
		plog.setCurl("test");
		plog.setPurl("test");
		plog.setServerID(11);
		plog.setStartTime(DateUtil.getLocalTime());
		// The end time is five units after the start time on the same local clock.
		plog.setEndTime(DateUtil.getLocalTime()+5);
		plog.setiPAddress("192.168.0.01");
		plog.setReqeustMetohd("GET");
		plog.setUserAgent("");
		plog.setUserAccount("admin");
		plog.setRequestContent("content");
		return plog;
	}
	
	
	private static List<ServiceLog> buildService(){
		List<ServiceLog> list=new ArrayList<ServiceLog>();
		ServiceLog slog=new ServiceLog();
		slog.setBelongClass("my.class");
		slog.setEndTime(2312121);
		slog.setStartTime(223232);
		slog.setError(false);
		slog.setErrorMsg("no error");
		slog.setMethodName("my.class.mymethod");
		slog.setReturnValue("java.lang.int");
		List<String> ptype=new ArrayList<String>();
		ptype.add("int32");
		ptype.add("int64");
		ptype.add("String");
		ptype.add("List");
		slog.setParametersType(ptype);
		// The same ServiceLog object is added twice, so the list holds two references to one
		// entry.
		list.add(slog);
		list.add(slog);
		return list;
	}
	
	private static List<DaoLog> buildDaoLog(){
		List<DaoLog> list=new ArrayList<DaoLog>();
		DaoLog dlog=new DaoLog();
		dlog.setBelongClass("my.dlog.class");
		dlog.setEndTime(232323);
		dlog.setError(false);
		dlog.setErrorMsg("no error haha");
		dlog.setMethodName("my.dao.method");
		dlog.setReturnValue("int32");
		dlog.setStartTime(2232323);
		List<String> ptype=new ArrayList<String>();
		ptype.add("int32");
		ptype.add("int64");
		ptype.add("String");
		ptype.add("List");
		dlog.setParametersType(ptype);
		List<Map<String, String>> pvalue=new ArrayList<Map<String, String>>();
		// Builds two parameter maps whose values end in 0 and 1.
		for(int i=0;i<2;i++){
			Map<String, String> hs=new HashMap<String, String>();
			hs.put("p1", "id"+i);
			hs.put("p2", "name"+i);
			pvalue.add(hs);
		}
		dlog.setParametersValue(pvalue);
		list.add(dlog);
		list.add(dlog);
		return list;
	}

}
