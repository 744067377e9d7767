/*
 * Reuses ApplyResponse's body code unchanged; only the class differs, so a keep-alive answer can
 * be told apart by type.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.protocol.header.Header;

/**
 * Answer to a keep-alive. Its body is an apply answer's: statusCode (int32); 10 means the session
 * is fine.
 */
public class KeepAliveResponse extends ApplyResponse {

	public KeepAliveResponse(Header header) {
		super(header);
	}
}
