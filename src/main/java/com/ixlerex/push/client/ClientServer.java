/*
 * Wraps one TCP session to the push server. The constructor sets up a MINA connector whose codec
 * filter turns bytes into protocol frames and whose handler talks to the receiver; connect blocks
 * until the session exists, and close tears it down. The volatile closing flag, shared by connect,
 * close and the session's close listener, separates a close asked for by close() from a dropped
 * connection, so only a dropped connection reaches receiver.exceptionCaught.
 */
package com.ixlerex.push.client;

import com.ixlerex.push.client.handler.ClientServerHandler;
import com.ixlerex.push.codec.PushProtocolCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * One connection to the push server: a MINA connector with the push codec and the client
 * handler. The handler sends a keep-alive whenever the session has been idle for idleSeconds.
 */
public class ClientServer {
	private final String host;
	private final int port;
	private final MessageReceiver receiver;
	private final NioSocketConnector connector;
	private volatile IoSession session;
	private volatile boolean closing;

	public ClientServer(String host, int port, String appkey, String authCode, String clientid,
			MessageReceiver receiver, int idleSeconds) {
		this.host = host;
		this.port = port;
		this.receiver = receiver;
		connector = new NioSocketConnector();
		// A connect with no answer within 10 seconds completes as failed, so connect() returns
		// false after about that long at most.
		connector.setConnectTimeoutMillis(10000);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PushProtocolCodecFactory()));
		connector.setHandler(new ClientServerHandler(appkey, authCode, clientid, receiver, this));
		// Only one idle kind, so each idle period gives one keep-alive.
		connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, idleSeconds);
	}

	/**
	 * Connects and waits for the result; false if the server could not be reached or close() came
	 * first. Once connected, a close that close() did not ask for (the server dropped the
	 * connection) is reported to the receiver as an exception.
	 */
	public boolean connect() {
		try {
			ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
			future.awaitUninterruptibly();
			if (future.isConnected()) {
				session = future.getSession();
				session.getCloseFuture().addListener(new IoFutureListener<IoFuture>() {
					@Override
					public void operationComplete(IoFuture f) {
						if (!closing) {
							receiver.exceptionCaught(new IOException("push connection closed"));
						}
					}
				});
				// close() may have run while the connect was pending and found no session yet, so
				// the new session is closed here and connect reports false.
				if (closing) {
					session.closeNow();
				}
				return !closing;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Reached on every failed connect; a disposed connector cannot connect again, so a retry
		// needs a new ClientServer.
		connector.dispose(false);
		return false;
	}

	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	/** Closes the session and the connector without waiting (safe on the I/O thread). */
	public void close() {
		// Set before anything is closed so the close listener sees it and does not report this
		// close as an error.
		closing = true;
		if (session != null) {
			session.closeNow();
		}
		connector.dispose(false);
	}
}
