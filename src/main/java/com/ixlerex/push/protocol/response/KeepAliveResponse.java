package com.ixlerex.push.protocol.response;

import com.ixlerex.push.protocol.header.Header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Answer to a keep-alive. Body: statusCode (int32); 10 means the session is fine.
 */
public class KeepAliveResponse extends Response {
	private int statusCode;

	public KeepAliveResponse(Header header) {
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
