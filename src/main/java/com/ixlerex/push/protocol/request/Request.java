/*
 * Gives client frames their byte form. A subclass writes its fields in writeBody, getBytes
 * collects them and lets the header prepend itself, and setBody decodes the same layout through
 * readBody. The base versions write and read nothing.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A client to server frame. Strings in a body are a u16 length and the (modified) UTF-8 bytes,
 * as DataOutputStream.writeUTF writes them; a null string goes as "".
 */
public abstract class Request {
	protected final Header header;

	protected Request(Header header) {
		this.header = header;
	}

	public Header getHeader() {
		return header;
	}

	/** The whole frame, header and body; the header's body length is filled in. */
	public byte[] getBytes() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			writeBody(new DataOutputStream(body));
		} catch (IOException e) {
			// A string whose encoded form exceeds 65535 bytes makes writeUTF throw
			// UTFDataFormatException, which surfaces here unchecked.
			throw new IllegalStateException(e);
		}
		return header.frame(body.toByteArray());
	}

	/** Reads the fields from a received body (the server side of the protocol). */
	public void setBody(byte[] body) throws IOException {
		readBody(new DataInputStream(new ByteArrayInputStream(body)));
	}

	protected void writeBody(DataOutputStream out) throws IOException {
	}

	protected void readBody(DataInputStream in) throws IOException {
	}

	protected static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
