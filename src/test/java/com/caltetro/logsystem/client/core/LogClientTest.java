/*
 * Checks LogClient and ThriftClient end to end against a LogServerStub served over HTTP on
 * localhost, which records each received batch under its appFlag. Tests build logs with log(guid),
 * hand them to a client, then look in stub.received under APP's id or in the .ser files left in a
 * temporary folder, each decoded by read() as one List of TLogData. start() keeps the server in a
 * field for stopServer, and deadUrl gives an address where sends fail.
 */
package com.caltetro.logsystem.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltetro.logsystem.client.enums.ApplicationTypes;
import com.caltetro.logsystem.client.model.DaoLog;
import com.caltetro.logsystem.client.model.LogData;
import com.caltetro.logsystem.client.model.PageEventLog;
import com.caltetro.logsystem.client.model.ServiceLog;
import com.caltetro.logsystem.stub.LogServerStub;
import com.caltetro.logsystem.thrift.TLogData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * what the client does, against the stand-in log server (stubs/)
 */
public class LogClientTest {
	private static final ApplicationTypes APP = ApplicationTypes.LIMS_CORE_PROFESSION;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Last server started by start(); null in tests that only use deadUrl, so stopServer skips it.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void sendsQueuedLogsToServer() throws Exception {
		LogServerStub stub = new LogServerStub();
		LogClient client = new LogClient(start(0, stub), tmp.newFolder().getPath(), APP, false);
		client.offer(log("g1"));
		client.offer(log("g2"));
		// Polls up to 250 times 100 ms, about 25 seconds, because offer returns before the logs
		// reach the server.
		for (int i = 0; i < 250 && !stub.received.containsKey(APP.getId()); i++) {
			Thread.sleep(100);
		}
		client.close();
		List<TLogData> logs = stub.received.get(APP.getId());
		assertEquals(2, logs.size());
		TLogData sent = logs.get(0);
		assertEquals("g1", sent.getRequest_guid());
		assertEquals("10.0.0.1", sent.getT_page_event_log().getIP_address());
		assertEquals("int", sent.getT_service_logs().get(0).getReutrn_value());
		assertEquals("id", sent.getT_dao_logs().get(0).getParameters_value().get(0).get("p1"));
	}

	@Test
	public void failedSendKeepsLogsOnDisk() throws Exception {
		File dir = tmp.newFolder();
		ThriftClient tc = new ThriftClient(start(0, new LogServerStub()), dir.getPath(), false);
		tc.copyDataToTObject(log("g1"));
		// Stopping the server first makes the send fail, and the test then expects the converted
		// log in the folder.
		server.stop(0);
		tc.send(APP.getId());
		assertEquals("g1", read(dir.listFiles()[0]).get(0).getRequest_guid());
	}

	@Test
	public void closeWaitsForRunningSend() throws Exception {
		// The first latch opens once the server is inside send; the second holds that send until
		// the test releases it, so close runs while a send is in progress.
		final CountDownLatch sending = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		LogServerStub stub = new LogServerStub() {
			@Override
			public void send(String appFlag, List<TLogData> logs) {
				sending.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				super.send(appFlag, logs);
			}
		};
		File dir = tmp.newFolder();
		LogClient client = new LogClient(start(0, stub), dir.getPath(), APP, false);
		client.offer(log("sent"));
		assertTrue(sending.await(25, TimeUnit.SECONDS));
		// Offered while the first send is blocked, so this log is still queued when close starts.
		client.offer(log("queued"));
		Thread closing = new Thread(client::close);
		closing.start();
		// Gives close 300 ms to start before the held send is released; join then expects close to
		// have waited for it.
		Thread.sleep(300);
		release.countDown();
		closing.join();
		assertEquals(1, stub.received.get(APP.getId()).size());
		List<String> saved = new ArrayList<String>();
		for (File ser : dir.listFiles()) {
			for (TLogData t : read(ser)) {
				saved.add(t.getRequest_guid());
			}
		}
		// Expects the log held in send to reach the server and the still queued one to be saved to
		// disk instead.
		assertEquals(Collections.singletonList("queued"), saved);
	}

	@Test
	public void serverDownCloseSerializesQueuedLogs() throws Exception {
		// The folder is not created here; after close the test expects it to exist and hold a
		// single file with both logs.
		File dir = new File(tmp.getRoot(), "serialize");
		LogClient client = new LogClient(deadUrl(), dir.getPath(), APP, false);
		client.offer(log("g1"));
		client.offer(log("g2"));
		client.close();
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertEquals(2, read(files[0]).size());
	}

	@Test
	public void resendsSerializedLogsAtStart() throws Exception {
		File dir = tmp.newFolder();
		File ser = serialize(dir, "old");
		// a file cut short after its header is kept and skipped
		File bad = new File(dir, "0.ser");
		new ObjectOutputStream(new FileOutputStream(bad)).close();
		LogServerStub stub = new LogServerStub();
		LogClient client = new LogClient(start(0, stub), dir.getPath(), APP, false);
		// Checked right after the constructor with no wait, so the cached file is expected to be
		// sent during construction.
		assertEquals("old", stub.received.get(APP.getId()).get(0).getRequest_guid());
		assertEquals(1, stub.received.get(APP.getId()).size());
		assertFalse(ser.exists());
		assertTrue(bad.exists());
		client.close();
	}

	@Test
	public void serverUpLaterSendsCachedLogsFirst() throws Exception {
		File dir = tmp.newFolder();
		String url = deadUrl();
		File ser = serialize(dir, "old");
		new ThriftClient(url, dir.getPath(), false).doDeserailize(APP.getId());
		assertTrue(ser.exists());
		LogServerStub stub = new LogServerStub();
		// Starts the server on the port of the earlier dead url, so the client below reaches it at
		// the same address.
		start(new URL(url).getPort(), stub);
		ThriftClient up = new ThriftClient(url, dir.getPath(), false);
		up.copyDataToTObject(log("new"));
		up.send(APP.getId());
		up.close();
		List<TLogData> logs = stub.received.get(APP.getId());
		assertEquals("old", logs.get(0).getRequest_guid());
		assertEquals("new", logs.get(1).getRequest_guid());
		assertFalse(ser.exists());
	}

	@Test
	public void propertiesFileAndServerTime() throws Exception {
		LogServerStub stub = new LogServerStub() {
			@Override
			public long getCurrentTime() {
				return super.getCurrentTime() + 3600 * 1000;
			}
		};
		File props = tmp.newFile("logsys.properties");
		FileWriter w = new FileWriter(props);
		w.write("TEST.SERVERURL=" + start(0, stub) + "\nTEST.SERIAILIZEPATH=" + tmp.newFolder().getPath()
				+ "\nTEST.ISLOG=false\n");
		w.close();
		LogClient client = new LogClient("TEST", props.getPath(), APP);
		long ahead = client.getCurrentTime() - System.currentTimeMillis();
		client.close();
		// The stub's clock runs 3600000 ms ahead, and the client's time must differ from the local
		// clock by that amount within 5000 ms.
		assertEquals(3600 * 1000, ahead, 5000);
	}

	private String start(int port, LogServerStub stub) throws Exception {
		server = LogServerStub.start(port, stub);
		// Port 0 takes a free port, so the url uses the port the server actually bound; the stub
		// serves every path, /log included.
		return "http://localhost:" + server.getAddress().getPort() + "/log";
	}

	// a url where nothing listens
	private static String deadUrl() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://localhost:" + s.getLocalPort() + "/log";
	}

	// a .ser file as a client that can't reach the server leaves it
	private static File serialize(File dir, String guid) throws Exception {
		// Returns the first file in dir, so callers pass a folder that holds no other file yet.
		ThriftClient down = new ThriftClient(deadUrl(), dir.getPath(), false);
		down.copyDataToTObject(log(guid));
		down.doSerialize();
		return dir.listFiles()[0];
	}

	@SuppressWarnings("unchecked")
	private static List<TLogData> read(File ser) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(ser));
		try {
			return (List<TLogData>) in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * One page event, one service log and one DAO log whose single parameter map is p1 to id, the
	 * values sendsQueuedLogsToServer asserts on the TLogData side.
	 */
	private static LogData log(String guid) {
		PageEventLog page = new PageEventLog();
		page.setiPAddress("10.0.0.1");
		ServiceLog slog = new ServiceLog();
		slog.setReturnValue("int");
		DaoLog dlog = new DaoLog();
		dlog.setParametersValue(new ArrayList<Map<String, String>>());
		dlog.getParametersValue().add(Collections.singletonMap("p1", "id"));
		LogData data = new LogData();
		data.setRequestGuid(guid);
		data.setPageEventLog(page);
		data.setServiceLogs(Collections.singletonList(slog));
		data.setDaoLogs(Collections.<DaoLog>singletonList(dlog));
		return data;
	}
}
