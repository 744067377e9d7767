/*
 * Adds nothing to Request, so its frame is the header alone, 8 bytes.
 */
package com.ixlerex.push.protocol.request;

import com.ixlerex.push.protocol.header.Header;

/**
 * The client's acknowledgement of a pushed message. Empty body.
 */
public class Announce extends Request {

	public Announce(Header header) {
		super(header);
	}
}
