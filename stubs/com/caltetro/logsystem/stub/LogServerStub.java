package com.caltetro.logsystem.stub;

import com.caltetro.logsystem.thrift.TLogData;
import com.caltetro.logsystem.thrift.ThriftForLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

import com.sun.net.httpserver.HttpServer;

/**
 * Discription: stand-in for the remote log server, which can't be had here.
 * Serves ThriftForLog over HTTP with the compact protocol on localhost,
 * keeps the logs it receives under their appFlag and prints one line a log.
 */
public class LogServerStub implements ThriftForLog.Iface {
	// the port of DEV.SERVERURL in logsys.properties
	public static final int DEFAULT_PORT = 9090;
	public final Map<String, List<TLogData>> received = new ConcurrentHashMap<String, List<TLogData>>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, new LogServerStub());
		System.out.println("log server stand-in listening on http://localhost:" + server.getAddress().getPort() + "/log");
	}

	/**
	 * serve the handler on localhost; port 0 takes a free port
	 */
	public static HttpServer start(int port, ThriftForLog.Iface handler) throws IOException {
		final TProcessor processor = new ThriftForLog.Processor<ThriftForLog.Iface>(handler);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				processor.process(new TCompactProtocol(new TIOStreamTransport(exchange.getRequestBody())),
						new TCompactProtocol(new TIOStreamTransport(out)));
			} catch (TException e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
			exchange.sendResponseHeaders(200, out.size());
			exchange.getResponseBody().write(out.toByteArray());
			exchange.close();
		});
		server.start();
		return server;
	}

	@Override
	public boolean ping() {
		return true;
	}

	@Override
	public void send(String appFlag, List<TLogData> logs) {
		for (TLogData log : logs) {
			System.out.println(appFlag + " " + log);
		}
		received.computeIfAbsent(appFlag, k -> new CopyOnWriteArrayList<TLogData>()).addAll(logs);
	}

	@Override
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
