/*
 * Runs the push client's side of a MINA session. When a session is created it sends an APPLY
 * request carrying the appkey, auth code and client id. The id is generated once if none was
 * given. Each idle notification sends a KEEPALIVE request. Incoming responses are routed by their
 * header method to callbacks on the MessageReceiver. A delivered message is turned into a
 * name/value map, passed to the receiver, and then answered with an ANNOUNCE request on the same
 * session.
 */
package com.ixlerex.push.client.handler;

import com.ixlerex.push.client.ClientServer;
import com.ixlerex.push.client.MessageReceiver;
import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.protocol.request.Announce;
import com.ixlerex.push.protocol.request.ApplyRequest;
import com.ixlerex.push.protocol.request.KeepAliveRequest;
import com.ixlerex.push.protocol.response.ApplyResponse;
import com.ixlerex.push.protocol.response.Dict;
import com.ixlerex.push.protocol.response.KeepAliveResponse;
import com.ixlerex.push.protocol.response.Response;
import com.ixlerex.push.protocol.response.SendMessageResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientServerHandler extends IoHandlerAdapter {
	private static final Logger logger = LoggerFactory.getLogger(ClientServerHandler.class.getSimpleName());
	private String appkey;
	private String authCode;
	private MessageReceiver receiver;
	/**
	 * May be null on construction; sessionCreated fills it in and keeps it, so every later session
	 * opened through this handler reuses that id.
	 */
	private String clientid;
	ClientServer clientServer;

	public ClientServerHandler(String appkey, String authCode, String clientid, MessageReceiver receiver, ClientServer clientServer) {
		this.appkey = appkey;
		this.authCode = authCode;
		this.receiver = receiver;
		this.clientid = clientid;
		this.clientServer = clientServer;
	}

	/**
	 * 当捕捉到异常处理操作
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		this.receiver.exceptionCaught(cause);
		logger.debug("cause={}", cause.getMessage());
	}

	/**
	 * IOSession捕捉到消息处理操作
	 */
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Only responses that have a header are dispatched; methods other than KEEPALIVE, APPLY
		// and SENDMESSAGE are dropped silently.
		Response response = (Response) message;
		if (response != null) {
			Header header = response.getHeader();
			if (header != null) {
				PushMethod method = header.getMethod();
				switch (method) {
					case KEEPALIVE:
						onKeepAliveResponse(session, response);
						break;
					case APPLY:
						onApplyResponse(session, response);
						break;
					case SENDMESSAGE:
						onSendMessageResponse(session, response);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 当客户端收到下发消息处理方法
	 * 
	 * @param session
	 * @param response
	 */
	private void onSendMessageResponse(IoSession session, Response response) {
		SendMessageResponse smr = (SendMessageResponse) response;
		Header header = smr.getHeader();
		if (smr != null) {
			// Flattens the Dict list into a map; a null list gives an empty map, and if two
			// entries share a name the later value wins.
			Map<String, String> dicts = new HashMap<String, String>();
			List<Dict> ds = smr.getDicts();
			if (ds != null) {
				for (Dict dict : ds) {
					dicts.put(dict.getName(), dict.getValue());
				}
			}
			logger.debug("client received msg={};", smr);
			receiver.receive(dicts, smr.getTitle(), smr.getContent());
			// The ANNOUNCE reply is written only after receiver.receive has returned, and it
			// carries a header alone, marked as a REQUEST.
			if (header != null) {
				Header h = new Header();
				h.setMessageType(MessageType.REQUEST);
				h.setMethod(PushMethod.ANNOUNCE);
				h.setVersion(PushVersion.PUSH_1_1);
				session.write(new Announce(h));
			}
		}
	}

	/**
	 * 应用程序注册服务返回状态
	 * 
	 * @param response
	 */
	private void onApplyResponse(IoSession session, Response response) {
		ApplyResponse ar = (ApplyResponse) response;
		if (ar != null) {
			// The status code is passed to the receiver unchanged; nothing here acts on its value.
			receiver.applyReturn(ar.getStatusCode());
		}
	}

	/**
	 * 客户端心跳返回包处理方法
	 * 
	 * @param session
	 * @param response
	 */
	private void onKeepAliveResponse(IoSession session, Response response) {
		KeepAliveResponse kar = (KeepAliveResponse) response;
		if (kar != null) {
			receiver.keepAliveReturn(kar.getStatusCode());
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		logger.debug("client session is messageSent;");
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
	}

	/**
	 * 当Session被创建时就执行该方法
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Header header = new Header();
		header.setMethod(PushMethod.APPLY);
		header.setVersion(PushVersion.PUSH_1_1);
		ApplyRequest request = new ApplyRequest(header);
		request.setAppkey(this.appkey);
		request.setAuthCode(this.authCode);
		// Generated only when no id was supplied, and then stored in the field, so a reconnect
		// through this handler sends the same id again.
		if (clientid == null) {
			clientid = random();
		}
		request.setClientId(this.clientid);
		session.write(request);
		logger.debug("client session is sessionCreated;");
	}

	/**
	 * 当Session空闲时执行该方法
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		// Every idle notification sends a keepalive, whatever IdleStatus it carries; the server's
		// answer comes back through the KEEPALIVE branch of messageReceived.
		sendKeepAliveRequest(session);
		logger.debug("client session is sessionIdle;");
	}

	/**
	 * 当Session打开时执行该方法
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		logger.debug("client session is sessionOpened;");
	}

	// 发送心跳
	private void sendKeepAliveRequest(IoSession session) {
		if (session != null) {
			Header header = new Header();
			header.setMethod(PushMethod.KEEPALIVE);
			header.setVersion(PushVersion.PUSH_1_1);

			session.write(new KeepAliveRequest(header));
		}
	}

	private String random() {
		// A random UUID has 36 characters; removing its four hyphens and upper-casing it leaves a
		// 32-character hex string.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

}
