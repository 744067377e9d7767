/*
 * Decodes the server's verdict on an apply as one big-endian int32, so body 00 00 00 0A is status
 * 10. A body shorter than 4 bytes makes readInt throw EOFException.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.protocol.header.Header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Answer to an apply. Body: statusCode (int32); 10 means accepted.
 */
public class ApplyResponse extends Response {
	private int statusCode;

	public ApplyResponse(Header header) {
		super(header);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		statusCode = in.readInt();
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(statusCode);
	}
}
