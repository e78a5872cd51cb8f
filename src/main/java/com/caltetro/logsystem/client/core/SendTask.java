package com.caltetro.logsystem.client.core;

import com.caltetro.logsystem.client.model.LogData;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Discription:send log to distrubuted server background thread task
 */
class SendTask implements Runnable {
	private DoubleQueue<LogData> queue;
	private Logger logger = Logger.getLogger(SendTask.class);
	/**
	 * Ten seconds between send rounds.
	 */
	private static final int changedTime = 1000 * 10;
	private String serverUrl;
	private String appFlag;
	private String seriailizePath;
	private boolean haslog4j=false;
	private AtomicBoolean isclosing=new AtomicBoolean(false);
	private ThriftClient tclient=null;

	public SendTask(String serverUrl,String seriailizePath, String appFlag,DoubleQueue<LogData> queue,boolean haslog4j) {
		this.queue = queue;
		this.serverUrl=serverUrl;
		this.appFlag=appFlag;
		this.haslog4j=haslog4j;
		this.seriailizePath=seriailizePath;
	}

	@Override
	public void run() {
		try {
			doTask();
		} catch (Exception e) {
			if(haslog4j){
				logger.error(e);
			}
		}

	}

	/**
	 * Each round drains the poll side, sends it, then flips. Records offered during the round are
	 * sent in the next one.
	 */
	private void doTask() throws InterruptedException {
		while(true){
			Thread.sleep(changedTime);
			// close() waits until a running send is done
			synchronized (this) {
				if(!isclosing.get()){
					doSend();
					if(isclosing.get()){
						closeTClient();
					}
					// The flip happens after draining, so the side that was just emptied starts
					// taking offers.
					queue.changeFlag();
				}
			}
			if(isclosing.get()){
				break;
			}
		}
	}
	
	/**
	 * Instead of sending, close writes everything still queued to disk as .ser files, which a
	 * later LogClient start resends. Because it holds the same lock as the send round, it never
	 * runs in the middle of one.
	 */
	public synchronized void close(){
		isclosing.set(true);
		// The last round's list is written only if that round did not send it, because doSerialize
		// checks isSended.
		if((queue.getOfferCount()>0||queue.getPollCount() >0 )&&tclient!=null){
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				if(haslog4j){
					logger.error(e);
				}
			}
			//serialize to local disk
			tclient.doSerialize();
			tclient.close();
			tclient=null;
		}
		
		ThriftClient tc=new ThriftClient(serverUrl,seriailizePath, haslog4j);
		LogData log=null;
		while (queue.getPollCount() > 0) {
			log=queue.poll();
			if( log!= null){
				//wrap the log object for sending
				tc.copyDataToTObject(log);
			}
		}
		log=null;
		// The offer side is flipped to the poll side so that it can be drained too.
		if(queue.getOfferCount()>0){
			queue.changeFlag();
			while (queue.getPollCount()>0) {
				log=queue.poll();
				if(log!= null){
					//wrap the log object for sending
					tc.copyDataToTObject(log);
				}
			}
		}
		//serialize remaining log data to local disk
		tc.doSerialize();
	}

	private void doSend(){
		// Every round pings the server with a new client. When the server is down, the queue is
		// left untouched and the records wait for the next round.
		tclient=new ThriftClient(serverUrl,seriailizePath, haslog4j);
		LogData log=null;
		if (tclient != null&&tclient.isHealth) {
			//deal the cached log
			while (queue.getPollCount()>0) {
				log=queue.poll();
				if(log!= null){
					//wrap the log object for sending
					tclient.copyDataToTObject(log);
				}
			}
			//send log request to server
			tclient.send(appFlag);
		}
	}
	
	private void closeTClient(){
		// An unhealthy client is not closed here.
		if(tclient!=null&&tclient.isHealth){
			tclient.close();
			tclient=null;
		}
	}
}
