/*
 * Base of server frames, with the roles of Request reversed: setBody decodes a received body
 * through readBody, and getBytes encodes through writeBody and Header.frame. The base reads
 * nothing, so a plain Response ignores its body bytes, and bytes a subclass leaves unread are
 * dropped.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.protocol.header.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A server to client frame. A plain Response stands for a method the client does not handle.
 * Bodies use the string form of Request.
 */
public class Response {
	protected final Header header;

	public Response(Header header) {
		this.header = header;
	}

	public Header getHeader() {
		return header;
	}

	/** Reads the fields from a received body. */
	public void setBody(byte[] body) throws IOException {
		readBody(new DataInputStream(new ByteArrayInputStream(body)));
	}

	/** The whole frame, header and body (the server side of the protocol). */
	public byte[] getBytes() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			writeBody(new DataOutputStream(body));
		} catch (IOException e) {
			// A writeUTF string over 65535 encoded bytes lands here.
			throw new IllegalStateException(e);
		}
		return header.frame(body.toByteArray());
	}

	protected void readBody(DataInputStream in) throws IOException {
	}

	protected void writeBody(DataOutputStream out) throws IOException {
	}
}
