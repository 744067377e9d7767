/*
 * Stand-in of the push platform's TCP push server (not the vendor's code): a small working
 * replacement written from the app's push client. It speaks the app's own frames (the
 * com.ixlerex.push.protocol classes encode and decode them):
 * - APPLY (appkey, authCode = the asid that pushsetup.aspx gave, clientId): answered APPLY with
 *   status 10 and the client remembered under its asid; an asid the platform does not know gets 11.
 *   clientId "0" is a client that reset its id, taken like any other.
 * - KEEPALIVE: answered KEEPALIVE with status 10 (setKeepAliveStatus changes it).
 * - ANNOUNCE: the client's acknowledgement of a pushed message; counted.
 * push() sends SENDMESSAGE (title, content, name/value pairs) to the clients of some asids.
 */
package stubserver;

import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.PushVersion;
import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.protocol.request.ApplyRequest;
import com.ixlerex.push.protocol.response.ApplyResponse;
import com.ixlerex.push.protocol.response.Dict;
import com.ixlerex.push.protocol.response.KeepAliveResponse;
import com.ixlerex.push.protocol.response.Response;
import com.ixlerex.push.protocol.response.ResponseFactory;
import com.ixlerex.push.protocol.response.SendMessageResponse;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public class PushServer {
	public static final int OK = 10;
	public static final int REFUSED = 11;

	private final int requestedPort;
	private final Predicate<String> knownAsid;
	private ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private volatile int keepAliveStatus = OK;
	private final AtomicInteger applies = new AtomicInteger();
	private final AtomicInteger keepAlives = new AtomicInteger();
	private final AtomicInteger announces = new AtomicInteger();

	/** One connected client. */
	static class Client {
		final Socket socket;
		final OutputStream out;
		volatile String asid;
		volatile String clientId;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(Response r) throws IOException {
			out.write(r.getBytes());
			out.flush();
		}
	}

	/** port 0 = any free port; knownAsid tells which authCodes may apply. */
	public PushServer(int port, Predicate<String> knownAsid) {
		this.requestedPort = port;
		this.knownAsid = knownAsid;
	}

	public void start() throws IOException {
		server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "push-server");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the listening socket and every client connection. */
	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
			// closing anyway
		}
		for (Client c : clients) {
			close(c);
		}
	}

	/** Status of the next keep-alive answers (10 = fine). */
	public void setKeepAliveStatus(int status) {
		keepAliveStatus = status;
	}

	public int applies() {
		return applies.get();
	}

	public int keepAlives() {
		return keepAlives.get();
	}

	public int announces() {
		return announces.get();
	}

	/** The client ids applied (accepted) under an asid, one per open connection. */
	public List<String> clientIds(String asid) {
		List<String> ids = new ArrayList<>();
		for (Client c : clients) {
			if (asid.equals(c.asid)) {
				ids.add(c.clientId);
			}
		}
		return ids;
	}

	/** Sends SENDMESSAGE to every client of these asids; returns how many got it. */
	public int push(Collection<String> asids, String title, String content, Map<String, String> dicts) {
		Header h = new Header();
		h.setVersion(PushVersion.PUSH_1_1);
		h.setMessageType(MessageType.RESPONSE);
		h.setMethod(PushMethod.SENDMESSAGE);
		SendMessageResponse m = new SendMessageResponse(h);
		m.setTitle(title);
		m.setContent(content);
		List<Dict> ds = new ArrayList<>();
		for (Map.Entry<String, String> e : dicts.entrySet()) {
			ds.add(new Dict(e.getKey(), e.getValue()));
		}
		m.setDicts(ds);
		int sent = 0;
		for (Client c : clients) {
			if (c.asid != null && asids.contains(c.asid)) {
				try {
					c.send(m);
					sent++;
				} catch (IOException e) {
					close(c);
				}
			}
		}
		return sent;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Client c = new Client(s);
				clients.add(c);
				Thread t = new Thread(() -> serve(c), "push-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Client c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			while (true) {
				byte[] head = new byte[Header.LENGTH];
				in.readFully(head);
				Header h = ResponseFactory.createResponseHeader(head);
				if (h.getBodyLength() < 0) {
					break;
				}
				byte[] body = new byte[h.getBodyLength()];
				in.readFully(body);
				switch (h.getMethod()) {
				case APPLY:
					applies.incrementAndGet();
					ApplyRequest req = new ApplyRequest(h);
					req.setBody(body);
					ApplyResponse ar = new ApplyResponse(reply(PushMethod.APPLY));
					if (knownAsid.test(req.getAuthCode())) {
						c.asid = req.getAuthCode();
						c.clientId = req.getClientId();
						ar.setStatusCode(OK);
					} else {
						ar.setStatusCode(REFUSED);
					}
					c.send(ar);
					break;
				case KEEPALIVE:
					keepAlives.incrementAndGet();
					KeepAliveResponse kr = new KeepAliveResponse(reply(PushMethod.KEEPALIVE));
					kr.setStatusCode(keepAliveStatus);
					c.send(kr);
					break;
				case ANNOUNCE:
					announces.incrementAndGet();
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close(c);
		}
	}

	private static Header reply(PushMethod method) {
		Header h = new Header();
		h.setVersion(PushVersion.PUSH_1_1);
		h.setMessageType(MessageType.RESPONSE);
		h.setMethod(method);
		return h;
	}

	private void close(Client c) {
		clients.remove(c);
		try {
			c.socket.close();
		} catch (IOException ignored) {
			// already closed
		}
	}
}
