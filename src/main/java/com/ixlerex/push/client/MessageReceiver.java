package com.ixlerex.push.client;

import java.util.Map;

/**
 * Callbacks of the push connection. They run on the connection's I/O thread.
 */
public interface MessageReceiver {

	/** A pushed message: its extra fields, title and content. */
	void receive(Map<String, String> dicts, String title, String content);

	/** The server's answer to the apply; 10 is success. */
	void applyReturn(int statusCode);

	/** The session failed (I/O error, bad frame). */
	void exceptionCaught(Throwable cause);

	/** The server's answer to a keep-alive; 10 is success. */
	void keepAliveReturn(int statusCode);
}
