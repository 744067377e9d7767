/*
 * Adds no body fields to Request, so a keep-alive frame is only the 8-byte header.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;

/**
 * Heartbeat of an idle client. Empty body.
 */
public class KeepAliveRequest extends Request {

	public KeepAliveRequest(Header header) {
		super(header);
	}
}
